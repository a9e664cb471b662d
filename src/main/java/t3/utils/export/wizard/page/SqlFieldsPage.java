/*
 * Shows the SQL field-selection step. createContent only draws the header and keeps the parent;
 * rebuildFieldEditor builds the real content, an SQL format combo above a ColumnMappingPanel for
 * the first export source. The panel reports column mappings through a callback that stores them
 * in wizard.sqlStatements and toggles page completion. A SqlFormatComboListener passes combo
 * changes to both the panel and wizard.sqlFormat. rebuildFieldEditor must run after createContent
 * and may run again, each time discarding the previous editor.
 */
package t3.utils.export.wizard.page;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import db.sqlnosql.SqlFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.fields.ColumnMappingPanel;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * A page in the export wizard that provide a ColumnMappingPanel to allow the SQL export fields to
 * be selected by the user.
 */
public class SqlFieldsPage extends BaseWizardPage {

    /**
     * Package-private so that SqlFormatComboListener can write wizard.sqlFormat.
     */
    ExportSettings wizard;
    /**
     * The parent passed to createContent; rebuildFieldEditor adds its panel here, so calling it
     * before createContent finds this null.
     */
    private Composite pageComposite;
    /**
     * The editor built by the latest rebuildFieldEditor call, kept so that the next call can
     * dispose of it.
     */
    private Composite sqlPanel;

    public SqlFieldsPage(ExportSettings wizard) {
        super("Fields to export - SQL");
        setTitle("Fields to export");
        setDescription("Select the fields you would like to export");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());

        createHeader(parent, getTitle(), getDescription());

        pageComposite = parent;
        setControl(pageComposite);
    }

    public boolean isPageComplete() {
        // Completion needs both the flag set by the mapping callback and this page being the one
        // shown.
        return isCurrentPage() && super.isPageComplete();
    }

    public void rebuildFieldEditor() {
        // Disposing of the old panel keeps repeated rebuilds from stacking editors in the page.
        if (sqlPanel != null) {
            sqlPanel.dispose();
        }
        sqlPanel = new Composite(pageComposite, SWT.NONE);
        sqlPanel.setLayout(LayoutBuilder.fillDefaults()
            .extendedMargins(15, 15, 0, 6).spacing(-1, 10).create());
        sqlPanel.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true).create());

        Composite sqlFormatComposite = new Composite(sqlPanel, SWT.NONE);
        sqlFormatComposite.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).spacing(-1, 7).create());
        sqlFormatComposite.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4).grab(true, false).create());

        Label sqlFormatLabel = new Label(sqlFormatComposite, SWT.NONE);
        sqlFormatLabel.setText("SQL format");
        sqlFormatLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Combo sqlFormatsCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(sqlFormatComposite);
        // The combo items follow the order of availableExportFormats, which SqlFormatComboListener
        // relies on to map a selection index back to a format.
        sqlFormatsCombo.setItems(SqlFormat.availableExportFormats().stream()
            .map(SqlFormat::getDisplayName)
            .toArray(String[]::new));
        sqlFormatsCombo.setLayoutData(GridDataBuilder.defaults().grab(true, false).create());
        sqlFormatsCombo.setToolTipText("Select the SQL format that is closest to the database server you are targeting.\n" +
            "Formats with a minimal server version will enable additional export features, but are less compatible.");

        Composite gridHolder = new Composite(sqlPanel, SWT.NONE);
        gridHolder.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        gridHolder.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true).create());

        // Only the first source is mapped, so wizard.sources must be non-empty here. An empty
        // mapping list marks the page incomplete but leaves the last non-empty sqlStatements in
        // place.
        ColumnMappingPanel sqlFieldsComposite = new ColumnMappingPanel(gridHolder, (ExportSource) wizard.sources.get(0), (mappings) -> {
            if (!mappings.isEmpty()) {
                wizard.sqlStatements = mappings;
                setPageComplete(true);
            } else {
                setPageComplete(false);
            }
        });
        // MySQL is the starting format for both the combo and the panel; wizard.sqlFormat is
        // written only when the user picks a format in the combo.
        sqlFormatsCombo.select(sqlFormatsCombo.indexOf(SqlFormat.MYSQL.getDisplayName()));
        sqlFieldsComposite.setSqlFormat(SqlFormat.MYSQL);
        sqlFormatsCombo.addSelectionListener(new SqlFormatComboListener(this, sqlFormatsCombo, sqlFieldsComposite));
        // The scan starts only after the format and the listener are in place.
        sqlFieldsComposite.startScan();

        //repaint
        pageComposite.layout();
    }


}
