/*
 * Exercises two dialogs with no user input. The first test points user.home at a temporary
 * directory, loads the settings and builds a MySQL connection. It opens that connection's edit
 * dialog without blocking, renames it and presses OK. Then it checks that the rename reaches the
 * same SqlConnectionInfo and that the other fields survive. The second test closes a progress
 * window by hand and checks that a later progress update does not bring it back.
 */
package t3.sqlnosql.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import db.sqlnosql.SqlFormat;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.ProgressDialog;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;
import t3.utils.settings.AppSettings;

/**
 * Editing a saved SQL connection in the connection dialog: the fields of its server type are
 * shown, and Save writes the edits back into the saved connection.
 */
class SqlConnectionDialogTest {

    @Test
    void editShowsFieldsAndSavesThem(@TempDir Path home) {
        // This changes user.home for the whole JVM and is not restored after the test, so it is
        // set before initialization and the settings load run.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setName("Shop");
        info.setSqlFormat(SqlFormat.MYSQL);
        info.attachNode(new ConnectionHandle("127.0.0.1", 3306));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");

        Shell shell = new Shell(Display.getDefault());
        try {
            SqlConnectionDialog dialog = SqlConnectionDialog.create(shell, info, ConnectionRegistry.getInstance());
            // Without this, open() would run the event loop until the dialog closed, and the test
            // would stall there.
            dialog.setBlockOnOpen(false);
            dialog.open();
            assertEquals("Shop", dialog.nameText.getText());
            dialog.nameText.setText("Shop (MariaDB)");
            // okPressed is called directly, in place of a button click, and sets the return code
            // checked below.
            dialog.okPressed();

            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals("Shop (MariaDB)", info.getName());
            // The node is written back as a single host:port string.
            assertEquals("127.0.0.1:3306", info.getFirstNode().getHostAndPort());
            assertEquals("sqltest", info.getUserName());
            assertEquals("sqltest", info.getPassword().asText());
            assertEquals("sqltest", info.getDatabase());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aCancelledProgressWindowStaysClosedWhileTheWorkGoesOn() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ProgressDialog progress = new ProgressDialog(shell);
            progress.open("Test Connection", "Connecting");
            // The progress window is the only child shell, so index 0 reaches it. Closing it acts
            // as the user's cancel.
            shell.getShells()[0].close();
            // An update that arrives after the window is closed must not open a new shell, so the
            // child shell count stays 0.
            progress.progress("Connected");
            assertEquals(0, shell.getShells().length);
        } finally {
            shell.dispose();
        }
    }
}
