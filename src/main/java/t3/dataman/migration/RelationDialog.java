/*
 * Base for the relation dialogs, typed by K, the enum of content choices a subclass offers.
 * createDialogArea builds a RelationEditor, one radio button per kind with the first selected, and
 * a name field only when getNameLabel() returns a label. The name follows the child table, made
 * unique against getTakenNames(), until the user edits it, and the chosen kind decides through
 * needsName whether the field is enabled. okPressed checks the relation and the name, then copies
 * the results into fields; the getters return null until OK has succeeded.
 */
package t3.dataman.migration;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import db.sqlnosql.TableIdentifier;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.migration.Dataset;
import t3.utils.migration.JoinCondition;
import t3.utils.migration.NameUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * What the one-to-one and one-to-many dialogs share: a {@link RelationEditor} for the parent
 * dataset, the child table and the join conditions, a name for the new field, and a choice of
 * what the related rows become.
 */
abstract class RelationDialog<K extends Enum<K>> extends BaseDialog {

    final RelationContext context;
    RelationEditor relationEditor;
    private Text nameText;
    /**
     * Set by the Modify listener once the user types; from then on suggestName leaves the text
     * alone.
     */
    private boolean nameEdited;
    private Button[] kindButtons;
    /**
     * Parallel to kindLabels by index; kindLabels must be at least as long as kinds, since both
     * are read with the same index.
     */
    private final K[] kinds;
    private final String[] kindLabels;

    /**
     * The results below stay null until okPressed passes both checks.
     */
    private List<JoinCondition> keys;
    private Dataset target;
    private TableIdentifier sourceName;
    private String name;
    private K kind;

    RelationDialog(Shell parent, RelationContext context, K[] kinds, String[] kindLabels) {
        super(parent);
        this.context = context;
        this.kinds = kinds;
        this.kindLabels = kindLabels;
        // The prefix is the concrete class's simple name, e.g. "OneToManyDialog_", so each
        // subclass gets its own prefix.
        setSettingsPrefix(getClass().getSimpleName() + "_");
    }

    void setTitle(String title) {
        setDialogTitle(title);
    }

    /** The label of the name field, or null when the dialog asks for no name. */
    abstract String getNameLabel();

    /** The names the new field may not take. */
    abstract java.util.Set<String> getTakenNames();

    /** Whether the chosen kind needs a name. */
    boolean needsName(K kind) {
        // By default every kind needs a name; subclasses narrow this.
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.fillDefaults().margins(10, 10).spacing(8, 8).create());

        relationEditor = new RelationEditor(area, SWT.NONE, context);
        relationEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(560, SWT.DEFAULT).create());
        // Every change in the relation editor re-suggests the name, for example when another child
        // table is picked.
        relationEditor.setOnChange(model -> suggestName());

        Group group = new Group(area, SWT.NONE);
        group.setText("Content");
        group.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        group.setLayout(LayoutBuilder.swtDefaults().create());
        kindButtons = new Button[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            kindButtons[i] = new Button(group, SWT.RADIO);
            kindButtons[i].setText(kindLabels[i]);
            // Each radio change re-evaluates whether the name field is enabled, reading the
            // current selection rather than the event.
            kindButtons[i].addListener(SWT.Selection, e -> updateName());
        }
        // The first kind starts selected, matching the fallback in selectedKind.
        kindButtons[0].setSelection(true);

        if (getNameLabel() != null) {
            Composite nameRow = new Composite(area, SWT.NONE);
            nameRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            nameRow.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
            new Label(nameRow, SWT.NONE).setText(getNameLabel());
            nameText = new Text(nameRow, SWT.BORDER);
            nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            // The first suggestion is made before the Modify listener is added, so it does not
            // count as a user edit.
            suggestName();
            nameText.addListener(SWT.Modify, e -> nameEdited = true);
        }
        return area;
    }

    /** Names the field after the child table until the user types a name. */
    private void suggestName() {
        if (nameText == null || nameEdited) {
            return;
        }
        TableIdentifier child = relationEditor.getModel().getChild();
        // With no child table chosen the field is emptied; otherwise the table name is passed
        // through NameUtils.toUniqueName to avoid the taken names.
        String suggestion = child == null ? "" : NameUtils.toUniqueName(child.getTable(), getTakenNames());
        nameText.setText(suggestion);
        // setText fires Modify, which sets nameEdited to true; resetting it here keeps suggestions
        // coming until the user really types.
        nameEdited = false;
    }

    private void updateName() {
        if (nameText != null) {
            // Disabling the field keeps its text, which okPressed still reads.
            nameText.setEnabled(needsName(selectedKind()));
        }
    }

    /**
     * The first selected button wins; with none selected the first kind is returned.
     */
    private K selectedKind() {
        for (int i = 0; i < kinds.length; i++) {
            if (kindButtons[i].getSelection()) {
                return kinds[i];
            }
        }
        return kinds[0];
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // The relation is validated first; a problem shows its title and message as a warning and
        // leaves the dialog open.
        RelationState model = relationEditor.getModel();
        Pair<String, String> problem = model.validate();
        if (problem != null) {
            DialogUtils.openWarning(getShell(), problem.getFirst(), problem.getSecond());
            return;
        }
        K chosen = selectedKind();
        // The name is checked only when the field exists and the chosen kind needs it.
        if (nameText != null && needsName(chosen)) {
            String problemText = ChildNameDialog.checkName(nameText.getText(), new ExistingNames(getTakenNames(), ""));
            if (problemText != null) {
                DialogUtils.openWarning(getShell(), "Invalid name", problemText);
                return;
            }
        }
        // Results are copied only after both checks pass, just before super.okPressed closes the
        // dialog.
        keys = model.getCompleteConditions();
        target = model.getParent();
        sourceName = model.getChild();
        // The name is read even when the kind needs none, so callers should look at the kind
        // before using it.
        name = nameText == null ? null : nameText.getText();
        kind = chosen;
        super.okPressed();
    }

    /** The join conditions: parent dataset column, child table column. */
    List<JoinCondition> getKeys() {
        return keys;
    }

    /** The parent dataset, whose row gives the join values. */
    Dataset getTarget() {
        return target;
    }

    /** The child table, whose rows are read. */
    TableIdentifier getSourceName() {
        return sourceName;
    }

    String getFieldName() {
        return name;
    }

    K getKind() {
        return kind;
    }
}
