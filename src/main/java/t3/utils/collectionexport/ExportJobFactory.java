/*
 * Builds a DumpProcess for one dump run from the connection, the chosen options and a root output
 * tab. It first builds the shell arguments, then works out which database and collection pairs the
 * run covers, then maps each pair to an output tab. Tabs open lazily through LazyMaps: database
 * tabs sit under the root tab, and collection tabs sit under their database tab. Server scope
 * takes every database, database scope takes that database's collections, and otherwise one named
 * collection is used. The returned process deletes the temporary query file when it finishes.
 */
package t3.utils.collectionexport;

import com.mongodb.DBObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.shell.ExportOption;
import t3.mongo.shell.ShellArgsBuilder;
import app.utils.LazyMap;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager2;
import t3.utils.console.OutputTab;
import t3.utils.document.Document2;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.tools.dump.DumpProcess;

public class ExportJobFactory implements DocumentExporter {

    private final DumpCommandBuilder runnerFactory;
    private final ArgumentList options;
    private final Connection2 connection;

    public ExportJobFactory(DumpCommandBuilder runnerFactory, Connection2 connection, ArgumentList options) {
        this.runnerFactory = runnerFactory;
        this.options = options;
        this.connection = connection;
    }

    /**
     * Tabs are keyed by DumpProcess.tabKey(database, collection), except users-and-roles and oplog
     * tabs, which use their plain names; defaultTab gets output that matches no key.
     */
    public DumpProcess createExport(OutputTab rootTab) throws ConnectionException {
        ShellArgsBuilder args = runnerFactory.createArgs(connection);
        args.addAll(options.toList());
        CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), connection);
        Connection3 dbConnection = copier.getConnection();
        Map<String, OutputTab> tabs = new HashMap<>();
        // A database tab is opened on its first get and reused after that, so all collection tabs
        // of one database share a single parent tab.
        Map<String, OutputTab> dbTabs = new LazyMap<>(dbName -> AppContext.getInstance().getTabManager().openTab(rootTab, null, null, null, dbName, 5 * 64 * 1024, new String[0]).getOutputTab());
        // Getting a collection tab first goes through dbTabs.get for its database, which opens the
        // parent tab if it is not open yet.
        Map<Pair, OutputTab> colTabs = new LazyMap<>(databaseCollection ->
                AppContext.getInstance().getTabManager().openTab(dbTabs.get(databaseCollection.getFirst()), null, null, null, (String) databaseCollection.getSecond(), 34 * 64 * 1024, new String[0]).getOutputTab());
        OutputTab defaultTab;
        List<Pair> c2tmp; // list of database+collection to handle when opting to backup all database or all collection
        List<String> dbs = Collections.emptyList(); // list of databases to backup

        copier.detach();

        // Server scope: dbs keeps every database name, including "local", while the pairs skip
        // "local" only when the isLocalExcludedFromFullExport setting is true.
        if (options.isServer()) {
            defaultTab = rootTab;
            dbs = dbConnection.getDatabaseNames();
            c2tmp = dbConnection.getDatabaseNames().parallelStream()
                    .filter(d -> !(Boolean) runnerFactory.getSetting("isLocalExcludedFromFullExport", Boolean.class) || !"local".equals(d))
                    .flatMap(db -> dbConnection.getCollectionNames(db, true, true).stream().map(col -> new Pair(db, col)))
                    .collect(Collectors.toList());
        }
        // check if there's a database specified and then export all the collections for that database
        else if (options.isDatabase()) {
            // Opening defaultTab here creates the database tab even when the database has no
            // collections.
            defaultTab = dbTabs.get(options.getDatabase());
            dbs = Collections.singletonList(options.getDatabase());
            c2tmp = dbConnection.getCollectionNames(options.getDatabase(), true, true).stream().map(collection -> new Pair<>(options.getDatabase(), collection)).collect(Collectors.toList());
        }
        // database and collection(s) are specified to be backed up
        else {
            // In the single-collection case dbs stays empty, so no users-and-roles tabs are opened
            // below even if that option is set.
            c2tmp = Collections.singletonList(new Pair(options.getDatabase(), options.getCollection()));
            defaultTab = colTabs.get(c2tmp.get(0));
        }

        // Registering each pair's tab is what opens the collection tabs; if two pairs give the
        // same key, the later tab replaces the earlier one in the map.
        c2tmp.forEach(cd -> {
            OutputTab tab = tabs.put(DumpProcess.tabKey((String) cd.getFirst(), (String) cd.getSecond()), colTabs.get(cd));
        });

        // For each listed database, a pseudo-collection tab under that database is opened for
        // users and roles and marked as in progress.
        if (args.has(ExportOption.DUMP_DB_USERS_AND_ROLES)) {
            dbs.forEach(dbName -> {
                String collectionName = DumpProcess.usersAndRolesName(dbName);
                OutputTab tab = colTabs.get(new Pair<>(dbName, collectionName));
                tab.setTitle("User & Roles");
                tab.setStatus("In progress...");
                tabs.put(collectionName, tab);
            });
        }
        if (args.has(ExportOption.OPLOG))  {
            // The oplog tab is opened through dbTabs, so it sits directly under the root tab like
            // a database.
            OutputTab oplogTab = dbTabs.get(DumpProcess.oplogName());
            oplogTab.setTitle("Oplog");
            oplogTab.setStatus("In progress...");
            tabs.put(DumpProcess.oplogName(), oplogTab);
        }

        DumpProcess exporter = new DumpProcess(args, tabs, defaultTab);
        // Cleanup of the query file runs when the process reports that it has finished, not when
        // createExport returns.
        exporter.setOnFinished(this::deleteTemporaryFile);

        return exporter;
    }

    /**
     * The three DocumentExporter callbacks do nothing in this class; the work is done by the
     * DumpProcess that createExport returns.
     */
    @Override
    public void open() {

    }

    @Override
    public void writeDocument(Document2 document2, DBObject dbObject, SkipListener skipListener) {

    }

    @Override
    public void close() {

    }

    /**
     * Deletes the file named by the QUERY_FILE argument, if there is one; a failed delete is only
     * logged as a warning, so cleanup never throws to the caller.
     */
    public void deleteTemporaryFile() {
        if (options.findArgumentByOption(ExportOption.QUERY_FILE).isPresent()) {
            String argument = options.findArgumentByOption(ExportOption.QUERY_FILE).get().getArgument();
            try {
                Files.delete(Paths.get(argument));
                Logger.debug("Deleted temporary {0}: {1}", ExportOption.QUERY_FILE.getFlag(), argument);
            } catch (IOException e) {
                Logger.warn(e,"Failed to delete temporary {0}: {1}", ExportOption.QUERY_FILE.getFlag(), argument);
            }
        }
    }
}
