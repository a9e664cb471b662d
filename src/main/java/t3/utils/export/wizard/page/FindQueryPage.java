/*
 * Lets the user point a find query at a connection, database and collection, and turns that choice
 * into the single FindQuerySource of the shared settings. Every change in the FindQueryEditor runs
 * updateQueryState, which rebuilds the source and asks the wizard container to re-evaluate its
 * buttons. Filter, projection, sort, skip and limit come from wizard.connection rather than from
 * the editor. loadFromCollectionTarget seeds the editor and the preview from that same query model
 * and needs createContent to have run first.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.QueryInputPanel;
import t3.utils.export.restore.FindQueryEditor;
import t3.utils.export.restore.QuerySourceType;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class FindQueryPage extends BaseWizardPage {

    private ExportSettings wizard;
    private FindQueryEditor queryEditor;
    private QueryInputPanel queryPreview;
    /**
     * Set only by updateQueryState and returned as the page's whole completion state.
     */
    private boolean hasValidQuery;

    public FindQueryPage(ExportSettings wizard) {
        super("find_query_page");
        setTitle("Find query");
        setDescription("Review the find query you would like to export");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());

        createHeader(parent, getTitle(), getDescription());

        Composite queryContainer = new Composite(parent, SWT.NONE);
        queryContainer.setLayout(LayoutBuilder.fillDefaults()
            .extendedMargins(15, 15,0, 6).spacing(-1, 15).create());
        queryContainer.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true).create());

        queryEditor = new FindQueryEditor(queryContainer, QuerySourceType.SOURCE, SWT.NONE);
        queryEditor.onConnectionChanged((connection) -> {
            updateQueryState();
        });

        queryEditor.onDatabaseChanged((db) -> {
            updateQueryState();
        });

        queryEditor.onCollectionChanged((col) -> {
            updateQueryState();
        });

        queryPreview = new QueryInputPanel(queryContainer);

        setControl(parent);
    }

    private void updateQueryState() {
        // If any of the three parts is missing, the page is marked incomplete and wizard.sources
        // keeps whatever it held before.
        if (queryEditor.getConnection() == null
            || Strings.isNullOrEmpty(queryEditor.getDatabase())
            || Strings.isNullOrEmpty(queryEditor.getCollection())) {
            hasValidQuery = false;
        } else {
            // The list is cleared and refilled in place rather than replaced, so it must be a
            // mutable list.
            wizard.sources.clear();
            // A missing filter, projection or sort becomes "{}", the empty JSON document; skip and
            // limit pass through unchanged.
            wizard.sources.add(
                new FindQuerySource(
                    queryEditor.getConnection().getId(),
                    queryEditor.getDatabase(),
                    queryEditor.getCollection(),
                    wizard.connection.getFilter() != null ? wizard.connection.getFilter().toJson() : "{}",
                    wizard.connection.getProjection() != null ? wizard.connection.getProjection().toJson() : "{}",
                    wizard.connection.getSort() != null ? wizard.connection.getSort().toJson() : "{}",
                    wizard.connection.getSkip(),
                    wizard.connection.getLimit()));
            hasValidQuery = true;
        }
        // Runs in both branches, so Next and Finish follow hasValidQuery at once.
        getWizard().getContainer().updateButtons();
    }

    /**
     * Calls updateQueryState directly, so the source list and completion state reflect the seeded
     * collection.
     */
    public void loadFromCollectionTarget() {
        queryEditor.setCollection(wizard.connection.getCollectionName());
        queryPreview.setQueryModel(wizard.connection);
        updateQueryState();
    }

    @Override
    public boolean isPageComplete() {
        return hasValidQuery;
    }
}
