package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Check the close signal on tabs and block disposal if the tab is disallowed in
 * the TabFolderUtils.
 */
public class TabCloseGuard extends CTabFolder2Adapter {

	/**
	 * Events without a tab item keep whatever doit value they came with.
	 */
	@Override
	public void close(CTabFolderEvent event) {
		Widget widget = event.item;
		if (!(widget instanceof CTabItem)) {
			return;
		}
		// A false doit vetoes the close and the tab stays open.
		event.doit = TabFolderUtils.canClose((CTabItem) widget);
	}

}
