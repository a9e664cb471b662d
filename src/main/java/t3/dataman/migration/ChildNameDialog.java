/*
 * Collects a name for a new child object. The text field starts from the initial name, and every
 * edit runs checkName against the sibling names, shows the first problem under the field and
 * enables OK only when there is none. The name is copied into childName only when OK is pressed,
 * so getChildName returns null after Cancel.
 */
package t3.dataman.migration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.migration.NameUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Asks for the name of a new child object. OK stays disabled while the name is empty, is not a
 * valid field name or is taken by a sibling.
 */
class ChildNameDialog extends BaseDialog {

    /**
     * Holds both the forbidden sibling names and the text the field starts with.
     */
    private final ExistingNames existingNames;
    private Text nameText;
    private Label messageLabel;
    /**
     * Stays null unless OK was pressed, so callers must check the dialog's return code or test for
     * null.
     */
    private String childName;

    ChildNameDialog(Shell parent, ExistingNames existingNames) {
        super(parent, false);
        this.existingNames = existingNames;
        setDialogTitle("Add child object");
    }

    String getChildName() {
        return childName;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(8, 6).create());
        new Label(area, SWT.NONE).setText("Name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(280, SWT.DEFAULT).create());
        // A null initial name shows as an empty field, which validate then reports as "Enter a
        // name".
        nameText.setText(existingNames.initialName == null ? "" : existingNames.initialName);
        nameText.addModifyListener(e -> validate());
        messageLabel = new Label(area, SWT.NONE);
        messageLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // createDialogArea runs before the buttons exist, so this is the first point where the
        // initial name can disable OK.
        validate();
    }

    /**
     * The problem with the name, or null when it can be used.
     */
    static String checkName(String name, ExistingNames existingNames) {
        // The checks run in order and the first failure wins: an empty name is reported as empty
        // rather than invalid, and a name containing '.' fails the validity check even if a
        // sibling already has it.
        if (name.isEmpty()) {
            return "Enter a name";
        }
        if (!NameUtils.isValidName(name)) {
            return "A name may not contain '.' or start with '$'";
        }
        if (existingNames.names.contains(name)) {
            return "The name is already used";
        }
        return null;
    }

    private void validate() {
        String problem = checkName(nameText.getText(), existingNames);
        messageLabel.setText(problem == null ? "" : problem);
        // getButton returns null until createButtonsForButtonBar has run, so this guard lets
        // validate run before the button bar exists.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(problem == null);
        }
    }

    @Override
    protected void okPressed() {
        // The text is copied into childName here so that getChildName still has an answer after
        // the dialog has closed.
        childName = nameText.getText();
        super.okPressed();
    }
}
