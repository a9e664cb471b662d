/*
 * Asks whether to save pending task configuration changes, offering Save, Save As, Discard and
 * Cancel. createButtonsForButtonBar creates the buttons in a platform-dependent order, and create
 * then attaches one listener per button id. Those listeners set the return code (1 for save,
 * save-as and cancel, 0 for discard) and call the TaskSaveHandler as needed.
 */
package app.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.fieldchooser.BaseDialog;

public class UnsavedChangesDialog extends BaseDialog {

    /**
     * Package-private so the save listeners can call save and saveTask on it.
     */
    TaskSaveHandler configModel;
    public UnsavedChangesDialog(Shell parentShell, TaskSaveHandler configModel) {
        super(parentShell);
        this.configModel = configModel;
    }

    @Override
    public void create() {
        super.create();

        // getButton looks buttons up by the ids used in createButtonsForButtonBar (0, 13, 12 and
        // 1), so the two sets of ids must stay in step.
        Button saveButton = this.getButton(0);
        Button saveAsButton = this.getButton(13);
        Button discardButton = this.getButton(12);
        Button cancelButton = this.getButton(1);

        saveButton.addSelectionListener(new SaveListener(this));
        saveAsButton.addSelectionListener(new SaveAsListener(this));
        discardButton.addSelectionListener(new DiscardListener(this));
        cancelButton.addSelectionListener(new CancelListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        // The title is set here because this runs during dialog creation, once the shell exists.
        getShell().setText("Task Configuration");

        Label text = new Label(composite, SWT.NONE);
        text.setText("You have made unsaved changes to your Task configuration. If you close the tab now, those changes will be lost." +
                "\n\nWould you like to save your changes?");

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Windows lists the default button first, other platforms last
        if(app.utils.PlatformInfo.isWindows()) {
            // Save is passed true as the default button in both orders.
            this.createButton(parent, 0, "Save", true);
            this.createButton(parent, 13, "Save As...", false);
            this.createButton(parent, 12, "Discard changes", false);
            this.createButton(parent, 1, "Cancel", false);
        }
        else {
            // Same four ids as the Windows branch, in reverse, with Save still the default.
            this.createButton(parent, 1, "Cancel", false);
            this.createButton(parent, 12, "Discard changes", false);
            this.createButton(parent, 13, "Save As...", false);
            this.createButton(parent, 0, "Save", true);

        }
    }
}
