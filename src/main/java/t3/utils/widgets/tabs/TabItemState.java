package t3.utils.widgets.tabs;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.state.Parameters;
import t3.utils.state.SimpleState;
import t3.utils.state.Stateful;

/**
 * Saved state of one tab: its title, tooltip, whether it can be closed, and a reference to the
 * state of its content. Restoring creates the tab in the folder given as "folder" and rebuilds
 * the content into it.
 */
public class TabItemState extends SimpleState {

	public static final String TYPE = "TabItemState";

	public TabItemState() {
	}

	public TabItemState(Map map) {
		super(map);
	}

	TabItemState(ClosableTabItem item) {
		set("text", item.getBaseText());
		set("toolTip", item.getToolTipText());
		set("showClose", item.getShowClose());
		Control content = item.getControl();
		if (content instanceof Stateful && !content.isDisposed()) {
			((Stateful) content).storeSubstateRef(this, "content");
		}
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/** Creates the tab in params' "folder" and its content; null (nothing left behind) when the content cannot be restored. */
	@Override
	public Stateful createStorage(Parameters params) {
		TabFolder2 folder = (TabFolder2) params.get("folder");
		Map contentRef = (Map) get("content");
		if (folder == null || contentRef == null) {
			return null;
		}
		ClosableTabItem item = folder.getFolderComposite().addTabItem(folder, SWT.NONE,
				Boolean.TRUE.equals(get("showClose")));
		item.setText((String) get("text"));
		item.setToolTipText((String) get("toolTip"));
		Parameters contentParams = new Parameters("parent", folder, "tabItem", item, "appWindow",
				params.get("appWindow"));
		Stateful content = Stateful.instantiateFromMap(Stateful.class, contentRef, contentParams);
		if (!(content instanceof Control) || ((Control) content).isDisposed()) {
			Logger.warn("tab {} could not be restored", get("text"));
			item.dispose();
			return null;
		}
		if (item.getControl() != content) {
			item.setControl((Control) content);
		}
		return item;
	}

}
