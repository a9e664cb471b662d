package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.Refreshable;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;

/**
 * Base of the content of a tab: a composite that keeps its state for session restore
 * (Stateful), remembers its bound controls and sash weights, and takes part in closing (a
 * confirmClose that subclasses refine through canClose, requestClose or confirmDiscard).
 */
public abstract class BaseComposite extends Composite implements Stateful {

	/** Control data key of a widget id (the key UI test robots look up). */
	public static final String WIDGET_ID_KEY = "org.eclipse.swtbot.widget.key";

	public BaseComposite(Composite parent, int style) {
		super(parent, style);
	}

	// ------------------------------------------------------------ life cycle

	/** Ends the construction of a new (not restored) tab: it is now initialized and saved. */
	public void finishCreate() {
		initialize();
	}

	public void afterCreate() {
		initialize();
	}

	public void postCreate() {
		initialize();
	}

	/** Starts a restore: the bound controls take the values of the state being restored. */
	public void beginRestore() {
		captureControls();
	}

	/** Ends a restore: the bound controls take the values of the state being restored. */
	public void finishRestore() {
		captureControls();
	}

	/** The state to save; subclasses build it here (or override captureState). */
	public State createState() {
		return null;
	}

	@Override
	public State captureState() {
		return createState();
	}

	// ------------------------------------------------------------ saving parts of the state

	/** Stores references to the states of the bound controls in state. */
	public void saveControls(State state) {
		restoreControls(state);
	}

	public void saveBase(State state) {
		saveControls(state);
	}

	public void saveBaseState(State state) {
		saveControls(state);
	}

	public void storeBaseState(State state) {
		saveControls(state);
	}

	public void writeState(State state) {
		saveControls(state);
	}

	public void storeState(State state) {
		saveControls(state);
	}

	/** Gives the bound controls the values of the state being restored. */
	public void restoreBase(State state) {
		captureControls();
	}

	public void restoreBaseState(State state) {
		captureControls();
	}

	/** Stores the weights of the sash panes of this composite. */
	public void saveLayout(State state) {
		List<List<Integer>> weights = new ArrayList<>();
		for (SashPane sash : sashPanes(this, new ArrayList<>())) {
			List<Integer> list = new ArrayList<>();
			Arrays.stream(sash.getWeights()).forEach(list::add);
			weights.add(list);
		}
		state.set("layout.sashWeights", weights);
	}

	public void storeViewState(State state) {
		saveLayout(state);
	}

	/** Gives the sash panes of this composite the weights saved by saveLayout. */
	public void restoreLayout(State state) {
		Object saved = state.get("layout.sashWeights");
		if (!(saved instanceof List)) {
			return;
		}
		List<SashPane> sashes = sashPanes(this, new ArrayList<>());
		List<?> weights = (List<?>) saved;
		for (int i = 0; i < Math.min(sashes.size(), weights.size()); i++) {
			List<?> list = (List<?>) weights.get(i);
			int[] values = list.stream().mapToInt(v -> ((Number) v).intValue()).toArray();
			if (values.length == sashes.get(i).getWeights().length) {
				sashes.get(i).setWeights(values);
			}
		}
	}

	public void restoreViewState(State state) {
		restoreLayout(state);
	}

	private static List<SashPane> sashPanes(Composite composite, List<SashPane> found) {
		for (Control child : composite.getChildren()) {
			if (child instanceof SashPane) {
				found.add((SashPane) child);
			}
			if (child instanceof Composite && !(child instanceof BaseComposite)) {
				sashPanes((Composite) child, found);
			}
		}
		return found;
	}

	/** Stores the title of this composite's tab. */
	public void saveTabState(State state) {
		ClosableTabItem item = getTabItem();
		if (item != null) {
			state.set("tabTitle", item.getText());
		}
	}

	public void saveScriptState(State state) {
		saveTabState(state);
	}

	/** A reference to this composite's state, stored in parent (saving it first if needed). */
	public Map toStateMap(State parent) {
		return createRef(parent);
	}

	/** Brings the content up to date (a Refreshable refreshes itself). */
	public void refreshContent() {
		if (this instanceof Refreshable) {
			((Refreshable) this).refresh();
		}
	}

	/** The state changed: it is saved again. */
	public void notifyChanged() {
		if (!isDisposed()) {
			saveState();
		}
	}

	public void notifyStateChanged() {
		notifyChanged();
	}

	public void fireStateChanged() {
		notifyChanged();
	}

	public void updateState() {
		notifyChanged();
	}

	public void updateStatus() {
		notifyChanged();
	}

	/** Binds a control's value to the state under key (see Stateful.bindControl). */
	public void registerControl(Control control, String key) {
		bindControl(control, key);
	}

	/** Marks the tab as having unsaved changes. */
	public void markDirty() {
		ClosableTabItem item = getTabItem();
		if (item != null) {
			item.markModified();
		}
		notifyChanged();
	}

	/** Names a control for UI test robots. */
	public void setWidgetId(Control control, String id) {
		if (control != null && !control.isDisposed()) {
			control.setData(WIDGET_ID_KEY, id);
		}
	}

	// ------------------------------------------------------------ UI thread

	public void runLater(Runnable runnable) {
		TabFolderUtils.asyncExec(this, runnable);
	}

	public void asyncExec(Runnable runnable) {
		TabFolderUtils.asyncExec(this, runnable);
	}

	public void runOnUiThread(Runnable runnable) {
		TabFolderUtils.runOnUiThread(this, runnable);
	}

	// ------------------------------------------------------------ tab and closing

	/** The tab item that shows this composite, or null. */
	public ClosableTabItem getTabItem() {
		CTabItem item = TabFolderUtils.findTabItem(this);
		return item instanceof ClosableTabItem ? (ClosableTabItem) item : null;
	}

	/** The tab folder this composite is shown in, or null. */
	@SuppressWarnings("unchecked")
	public <T extends CTabFolder> T getTabFolder() {
		Composite parent = getParent();
		return parent instanceof CTabFolder ? (T) parent : null;
	}

	/** Whether the tab may close now; by default as canClose says. */
	public boolean confirmClose() {
		return canClose();
	}

	public boolean canClose() {
		return requestClose(false);
	}

	public boolean requestClose(boolean bulk) {
		return confirmDiscard();
	}

	/** Whether unsaved changes may be discarded (asking the user when needed). */
	public boolean confirmDiscard() {
		return true;
	}

	/** Closes the tab when forced or when confirmClose agrees; true when it closed. */
	public boolean tryClose(boolean force) {
		boolean close = force || confirmClose();
		if (close) {
			closeContent();
		}
		return close;
	}

	/** Removes this composite and its tab. */
	public void closeContent() {
		if (isDisposed()) {
			return;
		}
		CTabItem item = TabFolderUtils.findTabItem(this);
		if (item != null && !item.isDisposed()) {
			item.dispose();
		}
		if (!isDisposed()) {
			dispose();
		}
	}
}
