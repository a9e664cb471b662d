package t3.utils.export.server;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.connection.SqlConnectionManagerDialog;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * Shows the SQL server connection of a migration and lets the user choose one in the SQL Connection
 * Manager, which opens it, or let it go. The listener hears of both; the owner takes the open
 * connection from {@link #getConnection()} and closes the one it holds when it changes.
 */
public class ServerConnectionBox extends Composite {

    private static final String NO_CONNECTION = "(no SQL connection selected)";

    private final ServerConnectionListener listener;
    private final Label connectionLabel;
    private final Button chooseButton;
    private final Button disconnectButton;
    private JdbcDatabase connection;

    /**
     * @param showLabel whether the box starts with its own "SQL connection:" label
     */
    public ServerConnectionBox(Composite parent, ServerConnectionListener listener, boolean showLabel) {
        super(parent, SWT.NONE);
        this.listener = listener;
        setLayout(LayoutBuilder.fillDefaults().numColumns(showLabel ? 3 : 2).spacing(5, 2).create());
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        if (showLabel) {
            new Label(this, SWT.NONE).setText("SQL connection:");
        }
        connectionLabel = new Label(this, SWT.NONE);
        // a row of its own above the buttons, which would leave it little of a narrow box
        connectionLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).create());
        chooseButton = new Button(this, SWT.PUSH);
        chooseButton.setText("Choose SQL connection...");
        chooseButton.addListener(SWT.Selection, e -> chooseConnection());
        disconnectButton = new Button(this, SWT.PUSH);
        disconnectButton.setText("Disconnect");
        disconnectButton.addListener(SWT.Selection, e -> disconnect());
    }

    /**
     * Shows the state before any connection is chosen.
     */
    public void initialize() {
        if (connection == null) {
            clear();
        }
    }

    public JdbcDatabase getConnection() {
        return connection;
    }

    /**
     * Shows the connection's name and details.
     */
    public void setConnectionInfo(SqlConnectionInfo info) {
        connectionLabel.setText(info.describe(true));
        disconnectButton.setEnabled(true);
        connectionLabel.requestLayout();
    }

    /**
     * Shows that no connection is selected.
     */
    public void clear() {
        connectionLabel.setText(NO_CONNECTION);
        disconnectButton.setEnabled(false);
        connectionLabel.requestLayout();
    }

    /**
     * Takes a connection that is already open, as a reopened task brings it.
     */
    public void setConnection(JdbcDatabase db) {
        connection = db;
        if (db == null) {
            clear();
        } else {
            setConnectionInfo(db.getConnectionInfo());
        }
    }

    /**
     * Opens the SQL Connection Manager; its Connect closes it and opens the chosen connection.
     */
    void chooseConnection() {
        SqlConnectionManagerDialog dialog = new SqlConnectionManagerDialog(getShell(), ConnectionRegistry.getInstance()) {
            @Override
            protected void connectTo(SqlConnectionInfo sci) {
                try {
                    super.connectTo(sci);
                } catch (IllegalStateException e) {
                    DialogUtils.showError(getShell(), "Connect", e.getMessage());
                    return;
                }
                if (getSelectedConnection() != null) {
                    setReturnCode(Window.OK);
                    close();
                }
            }
        };
        if (dialog.open() == Window.OK && dialog.getSelectedConnection() != null) {
            connect((SqlConnectionInfo) dialog.getSelectedConnection());
        }
    }

    /**
     * Opens the connection in the background; the listener hears of it on the UI thread.
     */
    public void connect(SqlConnectionInfo info) {
        CompletableFuture<JdbcDatabase> future = AppContext.getInstance().openSqlConnection(info);
        future.whenComplete((db, error) -> TabFolderUtils.runAsync(this, () -> {
            if (error != null) {
                Logger.warn(error, "SQL connection failed");
                return;
            }
            connection = db;
            setConnectionInfo(db.getConnectionInfo());
            listener.onConnected();
        }));
    }

    /**
     * Lets the connection go; the owner closes it when the listener hears of it.
     */
    void disconnect() {
        connection = null;
        clear();
        listener.onDisconnected();
    }
}
