package t3.dataman.mongodb.app;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import app.utils.AppPaths;
import app.utils.MapFiles;
import app.utils.NamedThread;
import t3.dataman.collections.add.AddCollectionDialog;
import t3.dataman.collections.add.CollectionOptions;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.CollationPanel;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.tasks.TaskRunner;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionEvent;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionManagerDialog;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ProgressDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.index.IndexInfo;
import t3.utils.json.JsonParseException;
import t3.utils.shell.grammar.json.ShellJsonParser;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The connection controller of the main window: holds the saved connections
 * ({@link ConnectionManager2}) and the recent ones, opens the connect dialog, connects a saved
 * connection in the background and shows it in the connection tree, and closes connections.
 */
public class ConnectionTreeContext {

    private static final int MAX_RECENT = 10;
    private static final String RECENT_FILE = "recent-connections.settings";
    private static final String RECENT_KEY = "recent";

    /** The main window whose connection tree this controller fills. */
    final AppContext appWindow;

    private final ConnectionEvents connectionEvents = new ConnectionEvents();
    private final Consumer<ConnectionEvent> savedConnectionsListener = connectionEvents::fire;
    private ConnectionManager2 connectionManager;

    public ConnectionTreeContext(AppContext appWindow) {
        this.appWindow = appWindow;
        appWindow.connectionController = this;
    }

    /** Reads the saved and the recent connections. */
    public void initialize() {
        connectionManager = ConnectionManager2.getInstance();
        loadRecentConnections();
    }

    /** Starts passing on the changes of the saved connections to the listeners of this controller. */
    public void start() {
        connectionManager.addListener(savedConnectionsListener);
    }

    /** Stops listening and closes every open connection. */
    public void dispose() {
        if (connectionManager != null) {
            connectionManager.removeListener(savedConnectionsListener);
        }
        for (ConnectionNode node : appWindow.getDataManagerWindow() == null ? new ArrayList<ConnectionNode>()
                : appWindow.getDataManagerWindow().getConnectionNodes()) {
            node.getConnection().close();
        }
    }

    public ConnectionManager2 getConnectionManager() {
        return connectionManager;
    }

    /** Tells its listeners of changes to the saved and the recent connections. */
    public ConnectionEvents getConnectionEvents() {
        return connectionEvents;
    }

    // ------------------------------------------------------------------------------------------
    // Recent connections
    // ------------------------------------------------------------------------------------------

    /** The recent connections that are still saved, most recent first. */
    public Collection<Connection2> getRecentConnections() {
        List<Connection2> result = new ArrayList<>();
        for (Connection2 recent : appWindow.recentEntries) {
            Connection2 saved = connectionManager.getConnection(recent.getId());
            if (saved != null) {
                result.add(saved);
            }
        }
        return result;
    }

    public void clearRecentConnections() {
        appWindow.recentEntries.clear();
        saveRecentConnections();
        connectionEvents.fire(new ConnectionEvent(ConnectionEvent.Type.CHANGED, null));
    }

    private void addRecentConnection(Connection2 connection) {
        appWindow.recentEntries.removeIf(c -> c.getId().equals(connection.getId()));
        appWindow.recentEntries.add(0, connection);
        while (appWindow.recentEntries.size() > MAX_RECENT) {
            appWindow.recentEntries.remove(appWindow.recentEntries.size() - 1);
        }
        saveRecentConnections();
        connectionEvents.fire(new ConnectionEvent(ConnectionEvent.Type.CHANGED, connection.getId()));
    }

    private static Path getRecentFile() {
        return AppPaths.resolve(RECENT_FILE);
    }

    private void loadRecentConnections() {
        appWindow.recentEntries.clear();
        Map map = MapFiles.load(getRecentFile());
        Object ids = map == null ? null : map.get(RECENT_KEY);
        if (!(ids instanceof String) || ((String) ids).isEmpty()) {
            return;
        }
        for (String id : ((String) ids).split(",")) {
            Connection2 saved = connectionManager.getConnection(id.trim());
            if (saved != null) {
                appWindow.recentEntries.add(saved);
            }
        }
    }

    private void saveRecentConnections() {
        StringBuilder ids = new StringBuilder();
        for (Connection2 connection : appWindow.recentEntries) {
            ids.append(ids.length() == 0 ? "" : ",").append(connection.getId());
        }
        Map<String, String> map = new HashMap<>();
        map.put(RECENT_KEY, ids.toString());
        MapFiles.save(getRecentFile(), map);
    }

    // ------------------------------------------------------------------------------------------
    // Connecting
    // ------------------------------------------------------------------------------------------

    /**
     * Opens the connection manager; its Connect button connects the chosen connection.
     */
    public void openConnectDialog() {
        Shell shell = appWindow.getShell();
        ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, true);
        if (dialog.open() == Window.OK && dialog.getSelectedConnection() instanceof Connection2) {
            connect((Connection2) dialog.getSelectedConnection(), new ProgressDialog(shell), ConnectionSource.CONNECTION_MANAGER);
        }
    }

    public void openConnectionManager() {
        openConnectDialog();
    }

    /**
     * Opens the editor for a new connection; a saved new connection is connected at once.
     */
    public void newConnection() {
        ConnectionInfo created = connectionManager.editNode(appWindow.getShell(), null);
        if (created != null) {
            connectionManager.saveNode(created);
            connect((Connection2) created, new ProgressDialog(appWindow.getShell()), ConnectionSource.CONNECTION_MANAGER);
        }
    }

    /** Connects the saved connection with the given id. */
    public void openConnection(UUID id) {
        Connection2 connection = connectionManager.getConnection(id);
        if (connection == null) {
            MessageDialog.openError(appWindow.getShell(), "Connect", "The connection no longer exists.");
            return;
        }
        connect(connection, new ProgressDialog(appWindow.getShell()), ConnectionSource.RECENT_CONNECTION);
    }

    /**
     * Opens the connection on a background thread, telling the progress dialog of each step, then
     * adds it to the connection tree and to the recent connections. A failure stays shown in the
     * progress dialog.
     */
    public void connect(Connection2 connection, ProgressDialog progress, ConnectionSource source) {
        Display display = appWindow.getShell().getDisplay();
        progress.open("Connecting", "Connecting to " + connection.getDisplayName());
        Logger.info("Connecting to {0} from {1}", connection.getDisplayName(), source);
        new NamedThread(() -> {
            try {
                Connection3 live = connectionManager.getConnector().connect(connection, progress);
                display.asyncExec(() -> {
                    if (appWindow.isDisposed()) {
                        live.close();
                        return;
                    }
                    appWindow.getDataManagerWindow().addConnection(new ConnectionNode(live));
                    addRecentConnection(connection);
                });
            } catch (ConnectionException e) {
                Logger.warn(e, "Could not connect to {0}", connection.getDisplayName());
            } finally {
                progress.done();
            }
        }, "Connect " + connection.getDisplayName()).start();
    }

    /** Closes the connection of the given node and takes it out of the tree. */
    public void disconnect(ConnectionNode node) {
        appWindow.getDataManagerWindow().removeConnection(node);
        node.getConnection().close();
    }

    // ------------------------------------------------------------------------------------------
    // Finding tree nodes
    // ------------------------------------------------------------------------------------------

    /**
     * The node of the given collection in the tree of the given live connection, or null when the
     * connection, the database or the collection is not shown.
     */
    public CollectionNode findCollectionNode(Connection3 connection, String databaseName, String collectionName) {
        for (ConnectionNode node : appWindow.getDataManagerWindow().getConnectionNodes()) {
            if (Objects.equals(node.getConnection(), connection)) {
                DatabaseNode database = node.isLoaded() ? node.findDatabase(databaseName) : null;
                return database == null ? null : database.findCollection(collectionName);
            }
        }
        return null;
    }

    /** The open connection of the tree with the given id, or null when it is not open. */
    public Connection3 getConnection(UUID id) {
        for (ConnectionNode node : appWindow.getDataManagerWindow().getConnectionNodes()) {
            if (node.getConnection().getId().equals(id) && !node.getConnection().isClosed()) {
                return node.getConnection();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Indexes
    // ------------------------------------------------------------------------------------------

    /**
     * Builds the index in the background: when modify is set, first drops the index of the
     * original name; then creates it, checks it exists and shows it in the tree. onSuccess gets the
     * name of the new index, onError the failure.
     */
    public void buildIndex(Connection3 connection, String databaseName, String collectionName, IndexInfo index,
            boolean modify, String originalName, Function<String, ?> onSuccess, Consumer<Throwable> onError) {
        Document keys = new Document(DbObjectConverter.toDBObject(index.getFields2()).toMap());
        IndexOptions options = index.toIndexOptions();
        String name = options.getName() != null ? options.getName() : defaultIndexName(keys);
        boolean[] dropped = {false};
        TaskRunner.run(new CreateIndexTask(this, connection, databaseName, collectionName, modify, originalName, dropped,
                keys, options, name), null,
                new RefreshNodeTask(this, connection, databaseName, collectionName, dropped, originalName, name, onSuccess,
                        onError));
    }

    /** The name the server gives an index without one: each key and its value, joined by "_". */
    private static String defaultIndexName(Document keys) {
        StringBuilder name = new StringBuilder();
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            name.append(name.length() == 0 ? "" : "_").append(key.getKey()).append('_').append(key.getValue());
        }
        return name.toString();
    }

    /**
     * Asks for the name of a database to add under the given connection node, and adds its node.
     * The database exists on the server only once a collection is created in it.
     */
    public DatabaseNode addDatabase(ConnectionNode node) {
        AddDatabaseDialog dialog = new AddDatabaseDialog(appWindow.getShell(), "");
        if (dialog.open() != Window.OK || dialog.getValue().trim().isEmpty()) {
            return null;
        }
        String name = dialog.getValue().trim();
        DatabaseNode existing = node.findDatabase(name);
        return existing != null ? existing : new DatabaseNode(name, node);
    }

    /**
     * Asks for the name and options of a new collection in the given database and creates it on
     * the server: capped with size and maximum, auto index of _id, storage engine, validator with
     * level and action, and collation. Gives true when it was created; a server error is shown.
     */
    public boolean addCollection(DatabaseNode database) {
        Shell shell = appWindow.getShell();
        Connection3 connection = database.getConnection().getConnection();
        AddCollectionDialog dialog = new AddCollectionDialog(shell, connection, database.getName());
        if (dialog.open() != Window.OK) {
            return false;
        }
        try {
            CreateCollectionOptions options = new CreateCollectionOptions().autoIndex(dialog.isAutoIndex());
            if (dialog.isCapped()) {
                options.capped(true).sizeInBytes(dialog.getSize());
                if (dialog.getMax() > 0) {
                    options.maxDocuments(dialog.getMax());
                }
            }
            if (dialog.getStorageEngineOptions() != null) {
                BasicDBObject engine = new ShellJsonParser().parse(dialog.getStorageEngineOptions());
                if (!engine.isEmpty()) {
                    options.storageEngineOptions(BsonDocument.parse(engine.toJson()));
                }
            }
            CollectionOptions validation = dialog.getOptions();
            if (validation != null && validation.validatorDocument != null && !validation.validatorDocument.isEmpty()) {
                options.validationOptions(new ValidationOptions().validator(validation.validatorDocument)
                        .validationLevel(ValidationLevel.fromString(validation.validationLevel))
                        .validationAction(ValidationAction.fromString(validation.validationAction)));
            }
            Optional collation = dialog.getCollation();
            if (collation.isPresent()) {
                options.collation(CollationPanel.toCollation((BasicDBObject) collation.get()));
            }
            connection.getDatabase(database.getName()).createCollection(dialog.getCollectionName(), options);
            return true;
        } catch (RuntimeException | JsonParseException e) {
            Logger.warn(e, "Could not create collection {0}", dialog.getCollectionName());
            DialogUtils.showError(shell, "Add Collection", e);
            return false;
        }
    }

    /**
     * The listeners of the changes to the saved and the recent connections.
     */
    public static class ConnectionEvents {
        private final List<Consumer<ConnectionEvent>> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Consumer<ConnectionEvent> listener) {
            listeners.add(listener);
        }

        public void removeListener(Consumer<ConnectionEvent> listener) {
            listeners.remove(listener);
        }

        void fire(ConnectionEvent event) {
            for (Consumer<ConnectionEvent> listener : listeners) {
                try {
                    listener.accept(event);
                } catch (RuntimeException e) {
                    Logger.error(e, "Connection event listener failed");
                }
            }
        }
    }
}
