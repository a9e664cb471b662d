package t3.dataman.ui.startup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;

/**
 * The dialog shown over the main window on the first run. It does not block: the caller adds a
 * shell listener to learn when it is closed, which ends the startup.
 */
public class StartupDialog extends Dialog {

    private final StartupDialogType type;
    private final String details;

    /**
     * @param details an extra paragraph shown below the overview, or null for none
     */
    public StartupDialog(Shell parent, StartupDialogType type, String details) {
        super(parent);
        this.type = type;
        this.details = details;
        setBlockOnOpen(false);
        setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS);
    }

    public StartupDialogType getType() {
        return type;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Welcome to " + AppInfo.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite content = new Composite(area, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        addText(content, "Connect to a MongoDB server with the Connect button of the toolbar, then work with "
                + "its databases and collections from the connection tree.");
        addText(content, "- Collection tab: find documents with a query, projection and sort, and view them as a table, tree or JSON.\n"
                + "- IntelliShell: run shell scripts with autocompletion.\n"
                + "- Aggregation and Map-Reduce editors: build and run pipelines and jobs step by step.\n"
                + "- SQL Query: query MongoDB with an SQL SELECT.\n"
                + "- Import, export and migration: JSON, CSV, BSON and SQL, run now or saved as tasks.");
        if (details != null) {
            addText(content, details);
        }
        return area;
    }

    private static void addText(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = 480;
        label.setLayoutData(data);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Get Started", true);
    }

    /**
     * Closes through the shell, so that the shell listeners of the caller learn of it; disposing
     * the shell alone would not tell them.
     */
    @Override
    protected void okPressed() {
        setReturnCode(OK);
        getShell().close();
    }
}
