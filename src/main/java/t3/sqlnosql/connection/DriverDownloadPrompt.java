/*
 * Tells the user that the JDBC driver for a SQL format is missing and offers to open the JDBC
 * driver preferences. The message names the database, the application and the driver. Choosing
 * Configure opens the properties dialog on the driver tab.
 */
package t3.sqlnosql.connection;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.ui.AppContext;
import db.sqlnosql.SqlFormat;
import app.utils.AppInfo;
import t3.utils.gui.collectionview.PreferenceTab;
import t3.utils.gui.fieldchooser.DialogUtils;

public class DriverDownloadPrompt {

    public static void showDriverMissingPrompt(AppContext context, SqlFormat sqlFormat) {

        Shell shell = context.getShell();
        String database = null;
        // Both Oracle formats share one product name in the message, and every other format uses
        // its own display name.
        switch (sqlFormat) {
            case ORACLE:
            case ORACLE_12C:
                database = "Oracle Database";
                break;
            default:
                database = sqlFormat.getDisplayName();
        }
        String driver = sqlFormat.getDriverInfo().getDisplayName();

        String messageMsg = "Is this your first time connecting to " + database + " from "
                + AppInfo.getName() +
                "?\n\n" +
                "The required driver for this database, " + driver
                + ", is missing.\n\n"
                + "According to vendor policy, this driver cannot be bundled with Querybench and must be downloaded separately.\n\n"
                + "Please select 'Configure' below and provide a path to the driver.";

        int i = DialogUtils.showChoiceDialog(shell, "Configure JDBC Driver", messageMsg,
                3, new String[]{
                        "Configure", "Cancel"}, 0);
        // Index 0 is the Configure button; any other result leaves the settings untouched.
        if (i == 0) {
            context.showPropertiesDialog(shell, PreferenceTab.JDBC_DRIVERS);
        }
    }
}
