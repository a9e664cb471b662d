/*
 * Collects three optional settings in a two-column form. The settings are a target database text,
 * an insertion mode combo and an included or excluded combo, and each combo starts on the
 * "(unchanged)" entry. okPressed turns the selections into the values read by the getters before
 * the dialog closes. An empty database string and a null mode or inclusion mean the setting is not
 * applied.
 */
package t3.dataman.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.InsertionMode;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Sets the target database, the insertion mode and the inclusion of several import units at once.
 * A setting left at "(unchanged)" or empty is not applied.
 */
class BulkEditDialog extends BaseDialog {

    /**
     * It is the first item of both combos and the hint of the database field, so index 0 or an
     * empty field means no change.
     */
    private static final String UNCHANGED = "(unchanged)";

    private Text databaseText;
    private Combo modeCombo;
    private Combo includedCombo;

    /**
     * These fields are only filled by okPressed, so the getters return null until OK is pressed.
     */
    private String targetDatabase;
    private InsertionMode insertionMode;
    private Boolean includedInJob;

    BulkEditDialog(Shell parent) {
        super(parent, false);
    }

    void setTitle(String title) {
        setDialogTitle(title);
    }

    String getTargetDatabase() {
        return targetDatabase;
    }

    InsertionMode getInsertionMode() {
        return insertionMode;
    }

    Boolean getIncludedInJob() {
        return includedInJob;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(8, 6).create());

        new Label(area, SWT.NONE).setText("Target database:");
        databaseText = new Text(area, SWT.BORDER);
        // The hint is not text, and an untouched field still returns an empty string.
        databaseText.setMessage(UNCHANGED);
        databaseText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());

        new Label(area, SWT.NONE).setText("Insertion mode:");
        modeCombo = new Combo(area, SWT.READ_ONLY);
        List<String> modes = new ArrayList<>();
        modes.add(UNCHANGED);
        // Modes follow the UNCHANGED item in values() order, so combo index i maps to values()[i -
        // 1].
        Arrays.stream(InsertionMode.values()).map(InsertionMode::toLongDescription).forEach(modes::add);
        modeCombo.setItems(modes.toArray(new String[0]));
        modeCombo.select(0);
        modeCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        new Label(area, SWT.NONE).setText("Included in job:");
        includedCombo = new Combo(area, SWT.READ_ONLY);
        includedCombo.setItems(UNCHANGED, "Include", "Exclude");
        includedCombo.select(0);
        includedCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // The text is trimmed, so whitespace alone becomes "" and counts as unchanged.
        targetDatabase = databaseText.getText().trim();
        int mode = modeCombo.getSelectionIndex();
        // Index 0 gives null. Index 2, for example, gives InsertionMode.values()[1].
        insertionMode = mode > 0 ? InsertionMode.values()[mode - 1] : null;
        int included = includedCombo.getSelectionIndex();
        // Index 1 ("Include") gives TRUE, index 2 ("Exclude") gives FALSE, and index 0 gives null.
        includedInJob = included > 0 ? Boolean.valueOf(included == 1) : null;
        // The results are stored before the superclass closes the dialog, which disposes of the
        // widgets they are read from.
        super.okPressed();
    }
}
