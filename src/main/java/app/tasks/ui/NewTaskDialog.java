/*
 * Lets the user choose one kind of task (an import format, one of two SQL migration directions,
 * data compare or export) and exposes that choice through getSelectedType. Radio buttons sit in
 * the left column of a two-column grid, with their combos or hidden placeholders on the right. The
 * import, migration and compare radio listeners call the matching enable method. That method sets
 * selectedType, enables OK and enables only the combo that belongs to that radio. create builds
 * the dialog, keeps a reference to the OK button and restores the previous choice from the
 * "newTaskDialog" property sub-store. close writes the current selectedType back under
 * "lastSelected".
 */
package app.tasks.ui;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.settings.ManagedPropertyStore;
import t3.utils.settings.PropertyStoreFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class NewTaskDialog extends BaseDialog {
    /**
     * Settings live under the "newTaskDialog" sub-store; this class reads and writes only the
     * "lastSelected" key.
     */
    private ManagedPropertyStore propertyStore = PropertyStoreFactory.getInstance().subStore("newTaskDialog");
    private Button importButton;
    /**
     * Package-private so NewTaskImportListener can read its current selection.
     */
    t3.utils.gui.ChoiceCombo importCombo;
    private Button migrationButton;
    /**
     * Package-private so NewTaskMigrationListener can read its current selection.
     */
    t3.utils.gui.ChoiceCombo migrationCombo;
    private Button compareButton;
    private Button exportButton;
    /**
     * Assigned in create after super.create. All four enable methods dereference it, so none of
     * them may run before then.
     */
    private Button okButton;
    /**
     * Null until restoreSelection, a radio listener or a combo change sets it; close persists it
     * only when it is non-null.
     */
    private ToolType selectedType;

    public NewTaskDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Two columns: a radio in the first, and its combo or a hidden placeholder in the second.
        composite.setLayout(LayoutBuilder.newBuilder().numColumns(2).extendedMargins(8, 8, 8, 0).create());
        composite.setLayoutData(GridDataBuilder.newBuilder().align(4, 4).grab(true, true).create());
        Label label = new Label(composite, SWT.NONE);
        // The prompt spans both columns so the radio rows start below it.
        label.setLayoutData(GridDataBuilder.newBuilder().span(2, 1).create());
        label.setText("Select the type of task you would like to create:\n");
        this.importButton = new Button(composite, SWT.RADIO);
        this.importButton.setLayoutData(GridDataBuilder.newBuilder().create());
        this.importButton.setText("Import");
        // The combo shows each ToolType by its description.
        this.importCombo = new t3.utils.gui.ChoiceCombo(composite, (Function<ToolType, String>) ToolType::getDescription);
        this.importCombo.setItems(Arrays.asList(ToolType.JSON_IMPORT, ToolType.CSV_IMPORT, ToolType.SQL_IMPORT, ToolType.BSON_FOLDER_IMPORT, ToolType.BSON_ARCHIVE_IMPORT, ToolType.COLLECTION_IMPORT), ToolType.JSON_IMPORT);
        // Choosing another format updates selectedType directly, without going through
        // enableImport.
        this.importCombo.onSelectionChanged((Consumer<ToolType>) (selected) -> {
            this.selectedType = selected;
        });
        // Starts disabled; only enableImport turns it on.
        this.importCombo.setEnabled(false);
        this.importCombo.setLayoutData(GridDataBuilder.newBuilder().align(4, 4).create());
        this.importButton.addSelectionListener(new NewTaskImportListener(this));
        this.migrationButton = new Button(composite, SWT.RADIO);
        this.migrationButton.setLayoutData(GridDataBuilder.newBuilder().create());
        this.migrationButton.setText("SQL Migration");
        this.migrationCombo = new t3.utils.gui.ChoiceCombo(composite, (Function<ToolType, String>) ToolType::getDescription);
        this.migrationCombo.setItems(Arrays.asList(ToolType.MIGRATION_FROM_SQL, ToolType.MIGRATION_TO_SQL), ToolType.MIGRATION_FROM_SQL);
        // Not disabled here. Every branch of restoreSelection calls one enable method, and each
        // enable method sets this combo's enabled state.
        this.migrationCombo.setLayoutData(GridDataBuilder.newBuilder().align(4, 4).create());
        this.migrationButton.addSelectionListener(new NewTaskMigrationListener(this));
        this.migrationCombo.onSelectionChanged((Consumer<ToolType>) (selected) -> {
            this.selectedType = selected;
        });
        this.compareButton = new Button(composite, SWT.RADIO);
        this.compareButton.setLayoutData(GridDataBuilder.newBuilder().create());
        // SWT reads a single & as a mnemonic marker, so "&&" shows as one ampersand.
        this.compareButton.setText("Data Compare && Sync");
        this.compareButton.addSelectionListener(new NewTaskCompareListener(this));
        // Hidden placeholder keeps the two-column grid aligned
        new t3.utils.gui.ChoiceCombo(composite, (Function<ToolType, String>) ToolType::getDescription).setVisible(false);
        this.exportButton = new Button(composite, SWT.RADIO);
        this.exportButton.setLayoutData(GridDataBuilder.newBuilder().create());
        this.exportButton.setText("Export");
        this.exportButton.addSelectionListener(new ActionSelectionListener(this));
        // A second hidden placeholder fills the right-hand cell of the export row.
        new t3.utils.gui.ChoiceCombo(composite, (Function<ToolType, String>) ToolType::getDescription).setVisible(false);
        return composite;
    }

    /**
     * Reapplies the stored choice. A missing or empty value selects JSON import; DCS selects
     * compare; either migration selects the migration radio with that direction; EXPORT selects
     * export; any other value is treated as an import type. ToolType.valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    private void restoreSelection() {
        String lastSelected = this.propertyStore.getProperty("lastSelected");
        if (Strings.isNullOrEmpty(lastSelected)) {
            this.importButton.setSelection(true);
            this.importCombo.select(ToolType.JSON_IMPORT);
            this.enableImport(ToolType.JSON_IMPORT);
        } else {
            ToolType selected = ToolType.valueOf(lastSelected);
            if (selected.equals(ToolType.DCS)) {
                this.compareButton.setSelection(true);
                this.enableCompare();
            } else if (selected.equals(ToolType.MIGRATION_FROM_SQL)) {
                this.migrationButton.setSelection(true);
                this.migrationCombo.select(ToolType.MIGRATION_FROM_SQL);
                this.enableMigration(ToolType.MIGRATION_FROM_SQL);
            } else if (selected.equals(ToolType.MIGRATION_TO_SQL)) {
                this.migrationButton.setSelection(true);
                this.migrationCombo.select(ToolType.MIGRATION_TO_SQL);
                this.enableMigration(ToolType.MIGRATION_TO_SQL);
            } else if (selected.equals(ToolType.EXPORT)) {
                this.exportButton.setSelection(true);
                this.enableExport();
            } else {
                this.importButton.setSelection(true);
                this.importCombo.select(selected);
                this.enableImport(selected);
            }
        }

    }

    /**
     * Each enable method sets the same state (import combo, migration combo, OK button and
     * selectedType), so whichever ran last decides what the dialog shows.
     */
    final void enableImport(ToolType selectedType) {
        this.importCombo.setEnabled(true);
        this.selectedType = selectedType;
        this.okButton.setEnabled(true);
        this.migrationCombo.setEnabled(false);
    }

    /**
     * Compare has no combo of its own, so the type is fixed to DCS.
     */
    final void enableCompare() {
        this.importCombo.setEnabled(false);
        this.selectedType = ToolType.DCS;
        this.okButton.setEnabled(true);
        this.migrationCombo.setEnabled(false);
    }

    /**
     * The type comes from the caller, either the migration combo's selection or the restored
     * value.
     */
    final void enableMigration(ToolType selectedType) {
        this.importCombo.setEnabled(false);
        this.selectedType = selectedType;
        this.okButton.setEnabled(true);
        this.migrationCombo.setEnabled(true);
    }

    /**
     * Export has no combo of its own, so the type is fixed to EXPORT.
     */
    final void enableExport() {
        this.importCombo.setEnabled(false);
        this.selectedType = ToolType.EXPORT;
        this.okButton.setEnabled(true);
        this.migrationCombo.setEnabled(false);
    }

    @Override
    public void create() {
        super.create();
        this.getShell().setText("New Task");
        // Must come after super.create, which makes button id 0 available, and before
        // restoreSelection, whose enable calls use it.
        this.okButton = this.getButton(0);
        this.restoreSelection();
    }

    /**
     * Once create has run, every restore branch has set this, so it is non-null unless restoring
     * threw.
     */
    public ToolType getSelectedType() {
        return this.selectedType;
    }

    @Override
    public boolean close() {
        // Skips persisting when nothing was chosen, for example when close runs before create has
        // restored a selection.
        if (this.selectedType != null) {
            this.propertyStore.setProperty("lastSelected", this.selectedType.toString());
        }

        return super.close();
    }
}
