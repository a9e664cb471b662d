/*
 * Shows an aggregation pipeline held in the shared settings and lets the user pick the connection,
 * database and collection it runs against. reload pushes the parsed query into the picker and the
 * preview, and every picker change calls update. update replaces the settings' sources with one
 * aggregation source and records whether the page is complete, which isPageComplete returns.
 */
package t3.utils.export.wizard.page;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.PipelineView;
import t3.utils.export.restore.FindQueryEditor;
import t3.utils.export.restore.QuerySourceType;
import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class AggregateQueryPage extends BaseWizardPage {

    /**
     * Shared settings: its database field holds the parsed aggregation query, and update rewrites
     * its sources list.
     */
    private ExportSettings wizard;

    private FindQueryEditor sourcePicker;

    private PipelineView previewPanel;

    private boolean complete;

    public AggregateQueryPage(ExportSettings wizard) {
        super("aggregate_query_page");
        setTitle("Aggregate query");
        setDescription("Review the aggregation query you would like to export");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        createHeader(parent, getTitle(), getDescription());

        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        mainArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        sourcePicker = new FindQueryEditor(mainArea, QuerySourceType.SOURCE, SWT.NONE);
        sourcePicker.onConnectionChanged(value -> {
            update();
        });
        sourcePicker.onDatabaseChanged(value -> {
            update();
        });
        sourcePicker.onCollectionChanged(value -> {
            update();
        });

        previewPanel = new PipelineView(mainArea);

        setControl(parent);

    }

    private void update() {
        // All three choices must be set; otherwise the page is marked incomplete and the sources
        // built earlier are left as they are.
        if (null != sourcePicker.getConnection() && ! Strings.isNullOrEmpty(sourcePicker.getDatabase())
                && ! Strings.isNullOrEmpty(sourcePicker.getCollection())) {
            // The list is cleared first so it holds exactly one source, combining the picked
            // target with the pipeline and options of the loaded query.
            wizard.sources.clear();
            wizard.sources.add(new AggregationQuerySource(sourcePicker.getConnection().getId(), sourcePicker.getDatabase(),
                    sourcePicker.getCollection(), wizard.database.getPipeline(), wizard.database.getOptions()));
            complete = true;
        } else {
            complete = false;
        }

        // Makes the container re-query isPageComplete so Next and Finish follow the new state.
        getWizard().getContainer().updateButtons();
    }

    public void reload() {
        // Requires createContent to have run and settings.database to be set, as the clipboard
        // loader does before calling this.
        sourcePicker.selectCollection(wizard.database.getCollectionName());
        previewPanel.showResult(wizard.database);

        update();

    }

    @Override
    public boolean isPageComplete() {
        return complete;
    }

}
