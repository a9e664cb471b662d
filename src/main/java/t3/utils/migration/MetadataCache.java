/*
 * Wraps one JdbcDatabase connection with per-table caches for table structure, foreign keys, and
 * errors from failed structure loads. Column and primary-key lookups go through loadTable, which
 * reads a table on first request and keeps it. Foreign-key lookups go through loadIndexes, which
 * also loads the structure of each table a key touches so column names can be resolved. The maps
 * are concurrent and structure loads are serialized on the column map, so a successfully read
 * table is not read again.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import db.sqlnosql.DatabaseException;
import db.sqlnosql.SqlUtils;
import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.Table2;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.sqlnosql.jdbc.JdbcDatabase;

/**
 * Cache metadata, such as table structure and indexes, to opt-out of sending
 * repeated queries to the database when it's not needed.
 */
public class MetadataCache {
    private final JdbcDatabase connection;
    /**
     * Holds only successful reads; ConcurrentHashMap rejects null values, so any entry present is
     * a real table.
     */
    private final Map<TableIdentifier, Table2> columnsByTable = new ConcurrentHashMap<>();
    private final Map<TableIdentifier, List<ForeignKeyInfo>> indexesByTable = new ConcurrentHashMap<>();
    /**
     * Entries are never removed, so hasLoadError stays true even after a later load succeeds;
     * isFailed accounts for this.
     */
    private final Map<TableIdentifier, Throwable> errorsByTable = new ConcurrentHashMap<>();

    public MetadataCache(JdbcDatabase connection) {
        this.connection = connection;
    }

    public List<Column> getColumns2(Dataset dataset) {
        return this.getColumnNames(dataset.getTableIdentifier());
    }

    public List<Column> getColumnNames(TableIdentifier table) {
        this.loadTable(table);
        // loadTable either stores the table or throws, so this get does not see a missing entry
        // after a normal return.
        return this.columnsByTable.get(table).getColumns();
    }

    public List<String> getColumnNamesFor(Dataset dataset) {
        List columns = this.getColumns2(dataset);
        return this.toNames(columns);
    }

    public List<String> getColumnNamesOf(TableIdentifier table) {
        List columns = this.getColumnNames(table);
        return this.toNames(columns);
    }

    private List<String> toNames(List<Column> columns) {
        return columns.stream().map(Column::getColumnName).collect(Collectors.toList());
    }

    public List getIndexes(TableIdentifier table) {
        this.loadIndexes(table);
        return this.indexesByTable.get(table);
    }

    /**
     * Primary-key column names come from the same cached structure as the column lists.
     */
    List<String> getKeys(TableIdentifier table) {
        return this.getTableOf(table).getPrimaryKeyColumns();
    }

    private Table2 getTableOf(TableIdentifier table) {
        this.loadTable(table);
        return this.columnsByTable.get(table);
    }

    public void loadTable(TableIdentifier table) {
        synchronized (this.columnsByTable) {
            // Failed reads are not cached, so the next call retries the read and a new failure
            // replaces the stored error.
            if (!this.columnsByTable.containsKey(table)) {
                try {
                    Table2 columns = SqlUtils.findTable(this.connection, table).readTable();
                    this.columnsByTable.put(table, columns);
                } catch (Exception e) {
                    // The error is recorded before being rethrown, so the caller still sees the
                    // failure.
                    this.errorsByTable.put(table, e);
                    throw e;
                }
            }

        }
    }

    void loadIndexes(TableIdentifier table) throws DatabaseException {
        // Exported keys come first, then imported keys. A DatabaseException is logged and an empty
        // list is cached, so that table is not retried and hasIndexes reports true.
        this.indexesByTable.computeIfAbsent(table, (k) -> {
            try {
                t3.sqlnosql.jdbc.Table2 sqlTable = SqlUtils.findTable(this.connection, table);
                ArrayList<ForeignKey> keys = new ArrayList();
                keys.addAll(sqlTable.getExportedKeys());
                keys.addAll(sqlTable.getImportedKeys());
                return this.buildForeignKeys(keys);
            } catch (DatabaseException e) {
                Logger.error(e);
                return Collections.emptyList();
            }
        });
    }

    private List buildForeignKeys(List keys) {
        ArrayList<ForeignKeyInfo> result = new ArrayList();

        for (ForeignKey foreignKey : (List<ForeignKey>) keys) {
            // Loads both tables' column names for every key, so one index lookup can read and
            // cache the structure of several tables.
            result.add(new ForeignKeyInfo(foreignKey, this.getColumnNamesOf(foreignKey.getPrimaryTable()), this.getColumnNamesOf(foreignKey.getForeignTable())));
        }

        return result;
    }

    public boolean isTableLoaded(TableIdentifier table) {
        return this.columnsByTable.containsKey(table);
    }

    public boolean hasIndexes(TableIdentifier table) {
        return this.indexesByTable.containsKey(table);
    }

    public boolean hasLoadError(TableIdentifier table) {
        return this.errorsByTable.containsKey(table);
    }

    public boolean isFailed(TableIdentifier table) {
        // Example: a first load throws, so the table is not loaded but an error is stored, giving
        // true; after a successful retry it is loaded, giving false.
        return !this.isTableLoaded(table) && this.hasLoadError(table);
    }
}
