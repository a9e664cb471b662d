/*
 * Shows the first choice of the export wizard: three radio options for where the exported data
 * comes from. Selecting an option records its ExportSourceType in the shared ExportSettings.
 * Nothing else is read or written, and the page keeps the base class completion rules.
 */
package t3.utils.export.wizard.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.options.ExportSourceType;
import t3.utils.export.options.RadioGroup;
import t3.utils.export.options.RadioOption;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ExportSourcePage extends BaseWizardPage {

    private ExportSettings wizard;

    public ExportSourcePage(ExportSettings wizard) {
        super("new_source_page");
        setTitle("Export source");
        setDescription("Please choose an export source");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());

        createHeader(parent, getTitle(), getDescription());

        RadioGroup radioGroup = new RadioGroup(parent, SWT.NONE);
        radioGroup.setLayout(LayoutBuilder.fillDefaults()
            .extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        radioGroup.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, false).create());

        RadioOption rp;
        rp = new RadioOption(radioGroup, "Connection tree item", "Export items from the connection tree.");
        // Each option's callback overwrites wizard.sourceType, so the option selected last decides
        // the source.
        rp.onSelect((r) -> wizard.sourceType = ExportSourceType.CONNECTION_TREE_ITEM);
        // The connection tree option starts selected; no line in this method assigns sourceType
        // directly.
        rp.setSelection(true);

        // Both query options describe data taken from the clipboard, but this page only records
        // the choice and reads no clipboard content.
        rp = new RadioOption(radioGroup, "Find query", "Export the results of a find query currently on the clipboard.");
        rp.onSelect((r) -> wizard.sourceType = ExportSourceType.FIND_QUERY);

        rp = new RadioOption(radioGroup, "Aggregation query", "Export the results of an aggregation query currently on the clipboard.");
        rp.onSelect((r) -> wizard.sourceType = ExportSourceType.AGGREGATE_QUERY);

        setControl(parent);
    }
}
