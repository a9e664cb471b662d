/*
 * Adapts the shared connection manager dialog to SQL connections: it opens blocking, titled and
 * saved under its own settings prefix, and uses the given registry as its node store. Connecting
 * goes through connectTo, which refuses Oracle or Sybase formats when the edition lacks that
 * feature. When the format's driver is missing, it shows the driver prompt instead of connecting.
 * rejectExport shows a notice about Sybase migrations for every export format key and returns
 * false.
 */
package t3.sqlnosql.connection;

import org.eclipse.swt.widgets.Shell;

import db.sqlnosql.SqlFormat;
import t3.dataman.ui.AppContext;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManagerDialog;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.NodeStore;
import t3.utils.gui.fieldchooser.DialogUtils;

public class SqlConnectionManagerDialog extends ConnectionManagerDialog {

    private final ConnectionRegistry connectionStore;

    public SqlConnectionManagerDialog(Shell parent, ConnectionRegistry connectionStore) {
        super(parent, false);
        this.connectionStore = connectionStore;
        setBlockOnOpen(true);
        // application modal, titled, closable and resizable
        setShellStyle(65648);
        setTitle("SQL Connection Manager");
        setSettingsPrefix("SQLConnectionManagerWindow_");
        setNodeStore(connectionStore.getNodeStore());

    }

    protected ConnectionRegistry getConnectionStore() {
        return connectionStore;
    }

    /**
     * The edition checks come first and throw, so a user without the feature never reaches the
     * driver check or the prompt.
     */
    protected void connectTo(SqlConnectionInfo sci) {
        if (sci.sqlFormat == SqlFormat.ORACLE || sci.sqlFormat == SqlFormat.ORACLE_12C) {
            if (!AppInfo.hasFeature(Feature.ORACLE_DB)) {
                throw new IllegalStateException("Connecting to Oracle Database is not available in this edition (" + AppInfo.getState().getInfo().getFullAppName() + ")");
            }
        } else if (sci.sqlFormat == SqlFormat.SYBASE) {
            if (!AppInfo.hasFeature(Feature.SYBASE_DB)) {
                throw new IllegalStateException("Connecting to Sybase Database is not available in this edition (" + AppInfo.getState().getInfo().getFullAppName() + ")");
            }
        }
        // When the driver is missing, no connection is attempted, and the user is only offered the
        // driver settings.
        if (!sci.sqlFormat.checkDriverAvailable()) {
            DriverDownloadPrompt.showDriverMissingPrompt(AppContext.getInstance(), sci.sqlFormat);
        } else {
            super.connectWith(sci);
        }
    }

    @Override
    protected String getFormatKey() {
        return "sql";
    }

    @Override
    protected boolean rejectExport(String exportFormatKey) {
        DialogUtils.showMessage(getShell(), "Export to Sybase",
                "Querybench does not currently support migrations to Sybase.");
        return false;
    }

    @Override
    protected NodeStore getNodeStore() {
        return getConnectionStore();
    }

    @Override
    protected void connectWith(ConnectionInfo connectionInfo) {
        connectTo((SqlConnectionInfo) connectionInfo);
    }
}
