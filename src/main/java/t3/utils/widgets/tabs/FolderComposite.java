package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.PropertyMap;
import t3.dataman.ui.AppContext;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.TabFolderUtils;

/**
 * The area of a window that holds its tabs: one or more TabFolder2s side by side. It creates the
 * tab items, moves tabs between folders, disposes a closed tab's content and forgets its saved
 * state, and saves and restores its folders and tabs for the next session.
 */
public abstract class FolderComposite extends Composite {

	private static final Map<Shell, FolderComposite> BY_SHELL = new HashMap<>();

	private final Consumer createMenuCallback;
	private final SashForm sash;
	private final List<TabFolder2> folders = new ArrayList<>();
	private TabFolder2 activeFolder;
	private boolean hostClosing;

	/**
	 * @param createMenuCallback makes the menu bar of a window that shows tabs of this composite
	 */
	protected FolderComposite(Composite parent, Consumer createMenuCallback) {
		super(parent, SWT.NONE);
		this.createMenuCallback = createMenuCallback;
		setLayout(new FillLayout());
		sash = new SashForm(this, SWT.HORIZONTAL | SWT.SMOOTH);
		addTab(new TabFolder2(this, SWT.BORDER | SWT.FLAT));

		Shell shell = getShell();
		BY_SHELL.put(shell, this);
		// tabs disposed while the window goes away are kept for the next session (the shell hears
		// of its disposal before its children are disposed)
		shell.addListener(SWT.Dispose, event -> hostClosing = true);
		addDisposeListener(event -> BY_SHELL.remove(shell));
	}

	/** The FolderComposite of a window (or of the window a dialog belongs to); null when none. */
	public static FolderComposite fromShell(Shell shell) {
		Shell current = shell;
		while (current != null) {
			FolderComposite composite = BY_SHELL.get(current);
			if (composite != null && !composite.isDisposed()) {
				return composite;
			}
			current = current.getParent() instanceof Shell ? (Shell) current.getParent() : null;
		}
		return null;
	}

	/** The tab item that shows control. */
	public static CTabItem getTabItem(Control control) {
		return TabFolderUtils.findTabItem(control);
	}

	Composite getFolderParent() {
		return sash;
	}

	// ------------------------------------------------------------ folders

	/** Adds a folder (right of the others). */
	public void addTab(TabFolder2 folder) {
		folders.add(folder);
		folder.addListener(SWT.Selection, event -> {
			activeFolder = folder;
			selectionChanged();
		});
		folder.addListener(SWT.Activate, event -> activeFolder = folder);
		folder.addDisposeListener(event -> {
			folders.remove(folder);
			if (activeFolder == folder) {
				activeFolder = null;
			}
		});
	}

	public List<TabFolder2> getFolders() {
		return Collections.unmodifiableList(folders);
	}

	public TabFolder2 getDefaultFolder() {
		return folders.isEmpty() ? null : folders.get(0);
	}

	/** The folder new tabs go to: the one last used, else the first. */
	public TabFolder2 getTabFolder() {
		if (activeFolder != null && !activeFolder.isDisposed()) {
			return activeFolder;
		}
		return getDefaultFolder();
	}

	protected TabFolder2 getFolder() {
		return getTabFolder();
	}

	/** Lays the folders out again, with equal widths. */
	public void refreshLayout() {
		if (isDisposed()) {
			return;
		}
		int count = sash.getWeights().length;
		if (count > 0) {
			int[] weights = new int[count];
			java.util.Arrays.fill(weights, 1);
			sash.setWeights(weights);
		}
		layout(true, true);
	}

	protected Shell getHostShell() {
		return getShell();
	}

	public boolean isSingleInstance() {
		return false;
	}

	protected boolean hasTab() {
		for (TabFolder2 folder : folders) {
			if (!folder.isDisposed() && folder.getItemCount() > 0) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------ tabs

	/** A new tab at the end of folder; it is saved for the session once it has content. */
	public ClosableTabItem createTabItem(TabFolder2 folder, int style, boolean showClose) {
		ClosableTabItem item = addTabItem(folder, style, showClose);
		item.initialize();
		return item;
	}

	/** A new tab at the end of folder, not yet initialized (a restored tab is initialized by the restore). */
	ClosableTabItem addTabItem(TabFolder2 folder, int style, boolean showClose) {
		ClosableTabItem item = new ClosableTabItem(folder, style, folder.getItemCount(), showClose);
		item.addDisposeListener(event -> tabDisposed((ClosableTabItem) event.widget));
		return item;
	}

	private void tabDisposed(ClosableTabItem item) {
		Control content = item.getControl();
		boolean closedByUser = !hostClosing && !isDisposed() && !getShell().isDisposed();
		if (closedByUser) {
			item.discardState();
			if (content instanceof Stateful && content != null && !content.isDisposed()) {
				((Stateful) content).discardState();
			}
		}
		if (content != null && !content.isDisposed()) {
			content.dispose();
		}
		if (closedByUser) {
			TabFolderUtils.asyncExec(this, this::tabsChanged);
		}
	}

	/** Shows the tab and focuses its content. */
	public void selectTab(ClosableTabItem item) {
		if (TabFolderUtils.isDisposed(item)) {
			return;
		}
		TabFolder2 folder = item.getParentFolder();
		folder.setSelection(item);
		activeFolder = folder;
		selectionChanged();
		Control content = item.getControl();
		if (content != null && !content.isDisposed()) {
			content.setFocus();
		}
		tabsChanged();
	}

	public CTabItem findTabItem(Control control) {
		return TabFolderUtils.findTabItem(control);
	}

	public void showTab(Control control) {
		TabFolderUtils.showTab(control);
	}

	/** Moves the tab at position to target at index (the order within a folder may change too). */
	void moveTab(FolderTabPosition position, TabFolder2 target, int index) {
		if (position.folderIndex < 0 || position.folderIndex >= folders.size()) {
			return;
		}
		TabFolder2 source = folders.get(position.folderIndex);
		if (position.tabIndex < 0 || position.tabIndex >= source.getItemCount()) {
			return;
		}
		CTabItem item = source.getItem(position.tabIndex);
		if (!(item instanceof ClosableTabItem)) {
			return;
		}
		int targetIndex = Math.min(index, target.getItemCount());
		if (source == target && (targetIndex == position.tabIndex || targetIndex == position.tabIndex + 1)) {
			return;
		}
		boolean selected = source.getSelection() == item;
		ClosableTabItem moved = ((ClosableTabItem) item).moveTo(target, targetIndex);
		if (selected || target.getSelection() == null) {
			selectTab(moved);
		}
		updateCloseButton();
		tabsChanged();
	}

	// ------------------------------------------------------------ hooks

	/** Runs when the selected tab changes. */
	protected void selectionChanged() {
	}

	/** Runs when tabs were added, moved or closed: the close buttons are updated and the state saved. */
	protected void tabsChanged() {
		if (isDisposed()) {
			return;
		}
		updateCloseButton();
		if (this instanceof Stateful) {
			((Stateful) this).saveState();
		}
	}

	/** Updates which tabs show a close button. */
	public void updateCloseButton() {
	}

	/** Updates the selection after data was loaded (dataPresent) or a session was restored (restoreStage). */
	public void updateSelection(boolean dataPresent, boolean restoreStage) {
	}

	// ------------------------------------------------------------ session state

	/** Saves the number of folders and their weights. */
	protected void saveLayout(FolderCompositeState state) {
		state.set("folderCount", folders.size());
		List<Integer> weights = new ArrayList<>();
		for (int weight : sash.getWeights()) {
			weights.add(weight);
		}
		state.set("weights", weights);
	}

	/** Creates the saved number of folders and gives them their weights. */
	protected void restoreLayout(FolderCompositeState state) {
		Object count = state.get("folderCount");
		int wanted = count instanceof Number ? ((Number) count).intValue() : 1;
		while (folders.size() < wanted) {
			addTab(new TabFolder2(this, SWT.BORDER | SWT.FLAT));
		}
		Object weights = state.get("weights");
		if (weights instanceof List && ((List<?>) weights).size() == sash.getWeights().length) {
			sash.setWeights(((List<?>) weights).stream().mapToInt(w -> ((Number) w).intValue()).toArray());
		}
	}

	/** Saves each folder's tabs (their states refer to their contents' states) and selections. */
	protected void saveTabs(FolderCompositeState state) {
		List<List<Map>> tabs = new ArrayList<>();
		List<Integer> selected = new ArrayList<>();
		for (TabFolder2 folder : folders) {
			List<Map> refs = new ArrayList<>();
			int selection = -1;
			for (ClosableTabItem item : folder.getTabs()) {
				if (!(item.getControl() instanceof Stateful) || item.getControl().isDisposed()) {
					continue;
				}
				if (item.saveState() == null) {
					continue;
				}
				if (folder.getSelection() == item) {
					selection = refs.size();
				}
				refs.add(item.createRef(state));
			}
			tabs.add(refs);
			selected.add(selection);
		}
		state.set("tabs", tabs);
		state.set("selected", selected);
	}

	/** Rebuilds the saved tabs in their folders. */
	protected void restoreState(State state) {
		Object tabs = state.get("tabs");
		Object selected = state.get("selected");
		if (!(tabs instanceof List)) {
			return;
		}
		List<?> folderTabs = (List<?>) tabs;
		for (int f = 0; f < folderTabs.size() && f < folders.size(); f++) {
			TabFolder2 folder = folders.get(f);
			List<?> refs = (List<?>) folderTabs.get(f);
			int selection = -1;
			if (selected instanceof List && f < ((List<?>) selected).size()) {
				selection = ((Number) ((List<?>) selected).get(f)).intValue();
			}
			for (int t = 0; t < refs.size(); t++) {
				Parameters params = new Parameters("folder", folder, "appWindow", AppContext.getInstance());
				Stateful restored = Stateful.instantiateFromMap(ClosableTabItem.class, (Map) refs.get(t), params);
				if (restored instanceof ClosableTabItem) {
					PropertyMap props = new PropertyMap();
					props.set("text", ((ClosableTabItem) restored).getBaseText());
					props.set("selected", t == selection);
					restoreTab((ClosableTabItem) restored, props);
				}
			}
		}
	}

	/** Gives a restored tab its place: the saved selected tab is selected again. */
	protected void restoreTab(ClosableTabItem item, PropertyMap props) {
		if (Boolean.TRUE.equals(props.get("selected"))) {
			item.getParentFolder().setSelection(item);
		}
	}

	/** Completes a restore: every folder shows a tab, the layout and close buttons are updated. */
	protected void finishRestore() {
		for (TabFolder2 folder : folders) {
			if (folder.getSelection() == null && folder.getItemCount() > 0) {
				folder.setSelection(0);
			}
		}
		refreshLayout();
		updateCloseButton();
	}
}
