/*
 * Hosts the single Quickstart tab inside a folder composite and persists the folder layout under
 * one fixed state id. create first tries to rebuild a saved instance through Stateful.instantiate;
 * only when that yields nothing does it build a new one that opens the tab at once. The tabItem
 * and content fields track the live tab: a replace listener follows the tab when it is moved, and
 * a dispose listener clears both fields. Layout is refreshed when tabs are added and when the main
 * shell is resized or moved.
 */
package t3.utils.widgets.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.mongodb.app.AppLauncher;
import t3.dataman.ui.AppContext;
import t3.dataman.quickstart.QuickstartTabBase;
import t3.dataman.quickstart.QuickstartTabFactory;
import t3.dataman.quickstart.WebWelcomeTab;
import app.utils.PropertyMap;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.Stateful;
import t3.utils.widgets.TabFolderUtils;

/**
 * The Primary Folder Composite is a specialized {@link FolderComposite}
 * that displays the single Quickstart tab.
 */
public final class PrimaryTabFolderComposite
		extends FolderComposite
		implements Stateful {

	/**
	 * Null whenever no Quickstart tab is open; the tab's dispose listener resets it.
	 */
	private QuickstartTabBase content = null;
	
	private ClosableTabItem tabItem;
	
	/**
	 * Used both as the key that create looks up and as the id newStateId returns, so saved and
	 * restored state meet under the same name.
	 */
	private static final String TAB_NAME = "PrimaryDTabFolderComposite";
	
	public static PrimaryTabFolderComposite create(
			final Composite composite,
			final Consumer createMenuCallback) {
		final State state = StateManager.instance
				.getState(TAB_NAME);
		final Parameters params = new Parameters(
				"parent", composite, "createMenuCallback", createMenuCallback);
		PrimaryTabFolderComposite p = (PrimaryTabFolderComposite) Stateful.instantiate(
				PrimaryTabFolderComposite.class, state, params);
		// A null result means no saved state could be turned into an instance.
		if(p == null) {
			// nothing was restored - create a new instance
			p = new PrimaryTabFolderComposite(composite, createMenuCallback);
			// initialize runs only on this fresh path; restored instances finish through
			// onRestored instead.
			p.initialize();
		}
		return p;
	}
	
	@Override
	public void onRestored() {
		finishRestore();
	}
	
	/**
	 * This constructor is only ever called to create a new instance.
	 */
	private PrimaryTabFolderComposite(
			final Composite composite, 
			final Consumer createMenuCallback) {
		super(composite, createMenuCallback);
		// the construction implies addition of the Quickstart tab
		openTab(getDefaultFolder());
		registerShellListeners();
	}
	
	/**
	 * This constructor is only ever called to restore a saved instance.
	 */ 
	private PrimaryTabFolderComposite(
			final FolderCompositeState state,
			final Parameters params) {
		super(
			(Composite)params.get("parent"), 
			(Consumer)params.get("createMenuCallback"));
		// The layout is restored before the tabs and state, so the folders exist before
		// restoreState works on them.
		restoreLayout(state);
		restoreState(state);
		registerShellListeners();
	}
	
	@Override
	protected Shell getHostShell() {
		return AppLauncher.getMainShell();
	}
	
	@Override
	public boolean isSingleInstance() {
		return true;
	}
	
	@Override
	protected void selectionChanged() {
		super.selectionChanged();
		AppContext.getInstance().folderSelected(this);
	}
	
	@Override
	public void addTab(final TabFolder2 folder) {
		super.addTab(folder);
		refreshLayout();
	}
	
	/**
	 * In the restore stage the tab appears only if both Quickstart settings allow it; it is then
	 * selected if it exists, or opened in the first folder. Otherwise an empty first folder always
	 * gets a new tab, and a non-empty one gets the tab selected or opened only when dataPresent is
	 * true.
	 */
	@Override
	public void updateSelection(
			final boolean dataPresent, 
			final boolean restoreStage) {
		final TabFolder2 cFolder = getContentFolder();
		if(restoreStage) {
			if(!canShowQuickstart()) {
				return;
			}
			if(hasTab()) {
				selectExistingTab(cFolder);
			} else {
				openTab((TabFolder2) getFolders().get(0));
			}
		} else {
			if(isFolderEmpty()) {
				openTab((TabFolder2) getFolders().get(0));
			} else {
				if(dataPresent) {
					// select the existing tab if there is one, otherwise
					// open a new one
					if(cFolder != null && hasTab()) {
						selectExistingTab(cFolder);
					} else {
						openTab((TabFolder2) getFolders().get(0));
					}
				}
			}
		}
	}
	
	private boolean canShowQuickstart() {
		final AppSettings prefs = AppSettings.getInstance();
		return prefs.isQuickstartEnabled() && prefs.isQuickstartOnStartup();
	}
	
	private boolean isFolderEmpty() {
		return ((TabFolder2) getFolders().get(0)).getItemCount() == 0;
	}
	
	private void selectExistingTab(final TabFolder2 folder) {
		// Does nothing without a live tab or a folder, because content and tabItem would be
		// unusable.
		if(!hasTab() || folder == null) {
			return;
		}
		content.setFocus();
		folder.setSelection(tabItem);
		AppContext.getInstance().folderSelected(this);
	}
	
	public void recreateTab() {
		if(!hasTab()) {
			return;
		}
		// The parent folder is read before dispose, because the dispose listener sets tabItem to
		// null.
		TabFolder2 folder = tabItem.getParentFolder();
		tabItem.dispose();
		openTab(folder);
	}
	
	public void refreshContent() {
		if(!hasTab()) {
			return;
		}
		if(!(content instanceof WebWelcomeTab)) {
			return;
		}
		( (WebWelcomeTab) content).refreshQuickOptions();
	}
	
	private void openTab(final TabFolder2 folder) {
		// Index 0 puts the Quickstart tab first in the folder.
		tabItem = new ClosableTabItem(folder, SWT.NONE, 0, false);				
		// Listeners are bound before the content exists; the dispose listener reads content only
		// when it fires later.
		bindTabListeners();
		content = QuickstartTabFactory.createTab(folder);
		tabItem.setControl(content);
		folder.setSelection(tabItem);
		content.setFocus();
		updateCloseButton();
		tabsChanged();
	}
	
	private void bindTabListeners() {
		if(tabItem == null) {
			return;
		}
		tabItem.setText("Quickstart");
		tabItem.setShowModified(false);
		// the tab item is replaced when the tab is moved
		tabItem.addReplaceListener((o, n) -> {
			tabItem = n;
		});
		// Disposing the tab also disposes its content, and both fields are cleared so that hasTab
		// and the other guards see no tab.
		tabItem.addDisposeListener(evt -> {
			tabItem = null;
			content.dispose();
			content = null;
		});
	}
	
	@Override
	public void updateCloseButton() {
		if(hasTab()) {
			setShowClose(!hasMultipleTabs());
		}
	}
	
	private void setShowClose(final boolean showClose) {
		if(!hasTab()) {
			return;
		}
		tabItem.setShowClose(showClose);
	}
	
	private boolean hasMultipleTabs() {
		if(!hasTab()) {
			return false;
		}
		if(getFolders() == null || getFolders().isEmpty()) {
			return false;
		}
		return ((TabFolder2) getFolders().get(0)).getTabs().length == 1;
	}
	
	@Override
	protected boolean hasTab() {
		return !TabFolderUtils.isDisposed(tabItem);
	}
	
	@Override
	protected TabFolder2 getFolder() {
		return tabItem != null ? tabItem.getParentFolder() : null;
	}
	
	public void activateContent() {
		if(hasTab()) {
			content.refresh();
		}
	}
	
	private TabFolder2 getContentFolder() {
		if(!hasTab()) {
			return null;
		}
		return content.getTabFolder();
	}
	
	// --------------------------------------------------------------------------------------------
	// Persistence Management
	// --------------------------------------------------------------------------------------------
	
	@Override
	public boolean shouldReferenceSelf() {
		return true;
	}
	
	@Override
	public String newStateId() {
		return TAB_NAME;
	}
	
	public final FolderCompositeState buildState() {
		final FolderCompositeState state = new FolderCompositeState(this);
		saveLayout(state);
		saveTabs(state);
		return state;
	}
	
	@Override
	protected void restoreTab(final ClosableTabItem newTab, final PropertyMap props) {
		super.restoreTab(newTab, props);
		// The check is deferred; when the restored tab's control is Quickstart content, that tab
		// becomes the tracked one and gets the same listeners as a new tab.
		runAsync(() -> {
			if(newTab.getContentControl() instanceof QuickstartTabBase) {
				tabItem = newTab;
				content = (QuickstartTabBase) tabItem.getContentControl();
				bindTabListeners();
			}
		});
	}
	
	private void registerShellListeners() {
		Shell shell = getHostShell();
		// Both resize and move of the main shell trigger a layout refresh.
		shell.addListener(SWT.Resize, evt -> refreshLayout());
		shell.addListener(SWT.Move, evt -> refreshLayout());
	}
	
	/**
	 * Restores the folders and, if enabled in the settings, the Quickstart
	 * tab.
	 */
	@Override
	protected void restoreState(final State state) {
		super.restoreState(state);
		final AppSettings prefs = AppSettings.getInstance();
		// Selection is restored only when Quickstart is enabled; updateSelection with restoreStage
		// true also checks the startup setting.
		if(prefs.isQuickstartEnabled()) {
			runAsync(() -> {
				updateSelection(false, true);
			});
		}
	}
	
	@Override
	public State captureState() {
		return buildState();
	}
	
}
