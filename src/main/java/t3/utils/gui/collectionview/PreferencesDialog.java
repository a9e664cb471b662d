/*
 * Preferences dialog that hosts one tab per PreferencePage and drives the pages through their life
 * cycle. createDialogArea builds the page list in a fixed order and adds the JDBC driver page only
 * when the Oracle feature is present. It then creates each page's control as a tab, and create
 * selects the requested tab. On OK, every page's performOk runs, then every page's validate, and
 * settings are saved only if none returned an error; the first error selects its tab and shows its
 * message. The static open method lets only one dialog opened through it show at a time, using
 * openInstance, and tells the caller whether general settings changed.
 */
package t3.utils.gui.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.connman.tools.ToolsPreferencesPage;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabFolderUtils;

public class PreferencesDialog extends BaseDialog {

    /**
     * Only handed on to UpdatesPage when the pages are built.
     */
    private final LicenseType preferenceStore;
    private final PreferenceTab initialTab;

    @Override
    protected Button getButton(final int id) {
        return super.getButton(id);
    }

    /**
     * Holds PageEntry objects, cast where read; list order is tab order, so an index here equals a
     * tab index, which create relies on.
     */
    private final List pages = new ArrayList<>();
    TabContainer tabFolder;
    private CollectionViewPreferencesPage generalPage;
    /**
     * Set while a dialog opened through open is showing and cleared in its finally block; a second
     * open call only activates that shell.
     */
    private static PreferencesDialog openInstance = null;

    private PreferencesDialog(final Shell parentShell, final LicenseType preferenceStore, final PreferenceTab forTab) {
        super(parentShell);

        this.initialTab = forTab;
        this.preferenceStore = preferenceStore;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);

        newShell.setText("Preferences");
        newShell.setMinimumSize(TabFolderUtils.convertWidth(400), TabFolderUtils.convertHeight(200));
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "OK", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    public void create() {
        // The loop below needs the pages and tabFolder built by createDialogArea, so it must run
        // after super.create.
        super.create();

        if (initialTab != null) {
            // The loop index equals the tab index because tabs were added in list order; for
            // example, without the Oracle feature LEGACY_UUID sits at index 3, not 4.
            for (int i = 0; i < pages.size(); i++) {
                final PageEntry entry = (PageEntry) pages.get(i);
                if (entry.tab.equals(initialTab)) {
                    tabFolder.setSelection(i);
                } else if (entry.tab.equals(PreferenceTab.MONGOTOOLS) && (initialTab.equals(PreferenceTab.INTELLISHELL)
                        || initialTab.equals(PreferenceTab.MONGORESTORE) || initialTab.equals(PreferenceTab.MONGODUMP))) {
                    // the tool tabs live inside the tools page
                    tabFolder.setSelection(i);
                    // The cast holds because createDialogArea always builds the MONGOTOOLS entry
                    // with a ToolsPreferencesPage.
                    final ToolsPreferencesPage page = (ToolsPreferencesPage) entry.page;
                    page.selectTool(initialTab);
                }
            }
        }
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite panel = (Composite) super.createDialogArea(parent);
        panel.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        tabFolder = new TabContainer(panel);
        tabFolder.getTabFolder().setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, true).create());

        // Kept in a field so open can ask it, after the dialog closes, whether settings changed.
        generalPage = new CollectionViewPreferencesPage();
        pages.add(new PageEntry(PreferenceTab.GENERAL, generalPage));
        pages.add(new PageEntry(PreferenceTab.TABLE_CELL_COLOR, new ColorSettingsPage()));
        pages.add(new PageEntry(PreferenceTab.MONGOTOOLS, new ToolsPreferencesPage()));
        // This page is gated on a feature; when it is absent, each later tab shifts down by one
        // index.
        if (AppInfo.hasFeature(Feature.ORACLE_DB)) {
            pages.add(new PageEntry(PreferenceTab.JDBC_DRIVERS, new JdbcDriverPage()));
        }
        pages.add(new PageEntry(PreferenceTab.LEGACY_UUID, new UuidEncodingPage()));
        pages.add(new PageEntry(PreferenceTab.BACKGROUND, new BackgroundPage()));
        pages.add(new PageEntry(PreferenceTab.NETWORK, new ProxyPage()));
        pages.add(new PageEntry(PreferenceTab.UPDATES, new UpdatesPage(preferenceStore)));

        // Each page builds its control inside the tab folder, and the composite is stored on the
        // entry so showError can select that tab later.
        for (final PageEntry entry : (List<PageEntry>) pages) {
            entry.pageComposite = entry.page.createControl(tabFolder.getTabFolder());
            tabFolder.addTab(entry.tab.getName(), entry.pageComposite);
        }

        panel.addKeyListener(new TabKeyListener(this));

        return panel;
    }

    @Override
    protected void populateFields() {
        // Pages are visited in tab order; the interface's default hook does nothing.
        for (final PageEntry entry : (List<PageEntry>) pages) {
            entry.page.dispose();
        }
    }

    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    @Override
    protected void okPressed() {
        try {
            // First pass: performOk both checks and stores values, so pages before a failing one
            // (such as ProxyPage or UuidEncodingPage) have already written to AppSettings even
            // though save is skipped.
            for (final PageEntry entry : (List<PageEntry>) pages) {
                final ValidationError error = entry.page.performOk();
                if (error != null) {
                    showError(entry.pageComposite, error);
                    return;
                }
            }
    
            // Second pass runs only once every performOk passed; JdbcDriverPage uses it to
            // register its driver.
            for (final PageEntry entry : (List<PageEntry>) pages) {
                final ValidationError error = entry.page.validate();
                if (error != null) {
                    showError(entry.pageComposite, error);
                    return;
                }
            }
    
            // Reached only after both passes succeed; an exception here is caught below and the
            // dialog stays open.
            AppSettings.getInstance().save();
    
            super.okPressed();
        } catch (final Exception ex) {
            // Any runtime failure from a page, such as the wrapped driver-save error, is logged
            // and shown instead of closing the dialog.
            Logger.error(ex);
            DialogUtils.showException(getShell(), "Error", ex);
        }
    }

    private void showError(final Composite pageComposite, final ValidationError error) {
        // Selecting the page first makes the message and the fix action's focus change apply to
        // the visible tab.
        tabFolder.selectControl(pageComposite);
        DialogUtils.showMessage(getShell(), error.title, error.description);
        if (error.fixAction != null) {
            error.fixAction.run();
        }
    }

    public static void open(final Shell parent, final PreferenceTab tab, final LicenseType preferenceStore,
            final Consumer<Boolean> statusListener) {
        // A second request only brings the shown dialog's shell to the front; its tab, store and
        // listener arguments are dropped.
        if (openInstance != null) {
            openInstance.getShell().setActive();
            return;
        }

        // Nothing opens while the parent shell reports itself busy.
        if (TabFolderUtils.isShellBusy(parent)) {
            return;
        }

        openInstance = new PreferencesDialog(parent, preferenceStore, tab);

        final boolean shouldResortCache;
        try {
            // Cancel or any result other than OK returns without calling statusListener.
            if (openInstance.open() != IDialogConstants.OK_ID) {
                return;
            }
            // Read before the finally block clears openInstance.
            shouldResortCache = openInstance.generalPage.isSettingsChanged();
        } finally {
            // Cleared in finally, so an exception from open does not leave the guard set and block
            // later openings.
            openInstance = null;
        }
        // Called only after OK and outside the try, so the guard is already reset when the
        // listener runs.
        statusListener.accept(shouldResortCache);
    }
}
