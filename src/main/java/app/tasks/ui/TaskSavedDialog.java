/*
 * Small confirmation dialog shown after a task is saved, with an information icon, a message
 * asking whether to open the Task Viewer, and two buttons. "Open Task Viewer" carries OK_ID and
 * Close carries CANCEL_ID, so a caller learns the choice from the return code of open.
 */
package app.tasks.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class TaskSavedDialog extends BaseDialog {

    public TaskSavedDialog(final Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        super.create();

        // The title is set after super.create because the shell only exists once create has run.
        getShell().setText("Task saved");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite base = (Composite) super.createDialogArea(parent);

        final GridData data = GridDataBuilder.swtDefaults()
                .align(4, 4)
                .grab(true, true)
                .create();

        base.setLayoutData(data);

        // Two columns place the icon to the left of the message.
        base.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(2)
                .margins(10, 10)
                .create());

        final Label image = new Label(base, SWT.NONE);
        // A shared system image owned by the Display, so this dialog does not dispose it.
        Image infoIcon = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        image.setImage(infoIcon);
        image.setLayoutData(GridDataBuilder.fillDefaults()
                .align(1, 16777216)
                .indent(10, 0)
                .create());

        final Label message = new Label(base, SWT.NONE);
        // The line breaks are kept in the label text, so the question appears as a separate
        // paragraph below the confirmation.
        message.setText("Your Task was saved successfully.\n"
                + "\n"
                + "Would you like to open the Task Viewer "
                + "now?");
        message.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .align(1, 16777216)
                .create());

        return base;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Button order follows the platform: the default Open Task Viewer button comes first on
        // Windows and last elsewhere. Both IDs use JFace's default handling, which closes the
        // dialog with that ID as the return code.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
        }
    }
}
