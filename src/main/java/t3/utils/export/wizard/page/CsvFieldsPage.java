/*
 * Shows a field picker for CSV export and stores the chosen fields in the shared settings.
 * createContent only draws the header and keeps the parent. loadFields, which the format pages
 * call before showing this page, rebuilds the picker for the first source on each visit.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.source.ExportSource;
import t3.utils.export.fields.FieldSelectionPanel;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class CsvFieldsPage extends BaseWizardPage {

    private ExportSettings wizard;

    private Composite parentComposite;

    private Composite fieldsPanel;

    public CsvFieldsPage(ExportSettings wizard) {
        super("Fields to export - CSV");
        setTitle("Fields to export");
        setDescription("Select the fields you would like to export");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        createHeader(parent, getTitle(), getDescription());
        parentComposite = parent;

        setControl(parentComposite);
    }

    @Override
    public boolean isPageComplete() {
        // Requires a non-empty field list, this page being shown, and the flag set by the picker
        // callback.
        return !wizard.csvFields.isEmpty() && isCurrentPage() && super.isPageComplete();
    }

    public void loadFields() {
        // Without disposing, each call would add another picker below the previous one.
        if (null != fieldsPanel) {
            fieldsPanel.dispose();
        }
        fieldsPanel = new Composite(parentComposite, SWT.NONE);
        fieldsPanel.setLayout(LayoutBuilder.fillDefaults().extendedMargins(12, 12, 0, 2).create());
        fieldsPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        // Requires createContent to have run and at least one source in the settings, since only
        // the first source is scanned.
        FieldSelectionPanel p = new FieldSelectionPanel(fieldsPanel, (((ExportSource) wizard.sources.get(0))), selected -> {
            // An empty selection only marks the page incomplete; csvFields keeps its last
            // non-empty value.
            if (selected.isEmpty()) {
                setPageComplete(false);
            } else {
                wizard.csvFields = selected;
                setPageComplete(true);
            }
        });
        p.startScan();
        parentComposite.layout();
    }

}
