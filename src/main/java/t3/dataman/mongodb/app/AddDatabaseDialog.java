/*
 * Shows a JFace input dialog that asks for a database name and sets no input validator. Below the
 * field it adds a panel explaining that the new tree node vanishes on refresh unless a collection
 * is created in it.
 */
package t3.dataman.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.ui.InfoPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TabFolderUtils;

class AddDatabaseDialog extends InputDialog {

    AddDatabaseDialog(Shell parentShell, String value) {
        super(parentShell, "Add Database", "Database Name", value, null);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        // The superclass builds the message label and the text field, so the info panel is added
        // after them in the same composite.
        Composite composite = (Composite) super.createDialogArea(parent);
        ((Composite) new InfoPanel(composite, "This will add a database node in the connection tree." +
                "\n\n" +
                "Note that MongoDB does not provide a way to create an empty database. The database is automatically created when a collection is created in it. Therefore the newly added node will disappear on refresh unless you add at least one collection to it."))
                .setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(1, 1).create());
        return composite;
    }

    @Override
    protected Point getInitialSize() {
        // The width is fixed at a DPI-scaled 600, and the height is computed from the content at
        // that width.
        return getShell().computeSize(TabFolderUtils.dpiScale(600), SWT.DEFAULT, true);
    }
}
