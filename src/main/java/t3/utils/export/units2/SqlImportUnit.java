/*
 * Holds one SQL source table (connection id, catalog, schema, table), its saved column mappings
 * and an ImportTarget, and turns them into a migration job. toJobSource builds the field tree from
 * the selected mappings, and execute pairs a SchemaReader over that tree with a
 * DocumentExporterToCollection and runs an SqlExporter between them. toMap and fromMap round-trip
 * the whole state through one flat map guarded by a version string, and copy reuses that round
 * trip. Connections are stored only as ids and looked up again on each call, so a removed
 * connection shows up as a TaskException in execute or as placeholder text in getSummary.
 */
package t3.utils.export.units2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.task.ExportUnit;
import app.task.TaskException;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.bson.export.task.SqlExporter;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.SqlConnectionSource;
import t3.utils.document.FieldType;
import t3.utils.export.InsertionMode;
import t3.utils.gui.OptionItem;
import t3.utils.mapping.ColumnValue;
import t3.utils.migration.Dataset;
import t3.utils.migration.FieldKey;
import t3.utils.migration.JobSource;
import t3.utils.migration.SchemaReader;
import t3.sqlnosql.schema.DefaultExportSettings;

/**
 * Imports one SQL table into a MongoDB collection: each row becomes a document whose fields are
 * the selected columns under their mapped names and types. Runs on the reader and writer of the
 * SQL migration.
 */
public class SqlImportUnit extends ExportUnit {

    /**
     * toMap writes this value, and fromMap accepts only an exact match, so a map with another
     * version or none at all is refused.
     */
    private static final String VERSION = "1.0.0";

    private UUID sourceConnectionId;
    private String catalog;
    private String schema;
    private String table;
    /**
     * getTargetConnectionId, execute, toMap and getSummary call methods on it without a null
     * check, so the constructor or setTarget must supply one.
     */
    private ImportTarget target;
    /** Maps of the column mappings, null until a table's columns were mapped. */
    private List savedMappings;
    /** Whether a single-column primary key becomes the documents' _id. */
    private final OptionItem options = new OptionItem("primaryKeyAsId", "Use the primary key as _id",
            "A primary key of one column is imported as the _id of the documents", false);

    /**
     * The table stays unset and savedMappings stays null, so toJobSource on a fresh unit gives a
     * source with no fields.
     */
    public SqlImportUnit(UUID sourceConnectionId, ImportTarget target) {
        this.sourceConnectionId = sourceConnectionId;
        this.target = target;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    /** The id of the SQL connection as the connection registry keys it, or null. */
    public String getConnectionId() {
        return sourceConnectionId == null ? null : sourceConnectionId.toString();
    }

    /** Sets the SQL connection that the table is read from; null clears it. */
    public void setSqlConnection(JdbcDatabase connection) {
        // Only the id is kept; every later use finds the connection again through
        // ConnectionRegistry.
        sourceConnectionId = connection == null ? null : connection.getConnectionInfo().getId();
    }

    /** The target connection; null while none is chosen. */
    public UUID getTargetConnectionId() {
        return target.getConnectionId();
    }

    public ImportTarget getTarget() {
        return target;
    }

    public void setTarget(ImportTarget target) {
        this.target = target;
    }

    /** The unit itself, which the import tab edits. */
    public Object getImportUnit() {
        return this;
    }

    public void setTable(String catalog, String schema, String table) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public List getSavedMappings() {
        return savedMappings;
    }

    public void setSavedMappings(List savedMappings) {
        this.savedMappings = savedMappings;
    }

    public OptionItem getOptions() {
        return options;
    }

    private SqlConnectionInfo getSqlConnectionInfo() {
        // A null id, an id the registry does not know, or a non-SQL connection all give null;
        // usesOracle and usesSybase then answer false, and execute throws.
        ConnectionInfo info = sourceConnectionId == null ? null : ConnectionRegistry.getInstance().findConnection(sourceConnectionId);
        return info instanceof SqlConnectionInfo ? (SqlConnectionInfo) info : null;
    }

    public boolean usesOracle() {
        SqlConnectionInfo info = getSqlConnectionInfo();
        return info != null && info.getSqlFormat().isOracle();
    }

    public boolean usesSybase() {
        SqlConnectionInfo info = getSqlConnectionInfo();
        return info != null && info.getSqlFormat().isSybase();
    }

    /**
     * The mapping of the table as the migration reader takes it: each selected column under its
     * field name.
     */
    public JobSource toJobSource() {
        Dataset dataset = new Dataset(catalog, schema, table);
        JobSource source = new JobSource(dataset);
        List<Map> selected = new ArrayList<>();
        // The first pass collects the selected mappings and also counts key columns over every
        // mapping, selected or not.
        int keyColumns = 0;
        for (Object o : savedMappings == null ? new ArrayList() : savedMappings) {
            Map mapping = (Map) o;
            if (Boolean.TRUE.equals(mapping.get("selected"))) {
                selected.add(mapping);
            }
            if (Boolean.TRUE.equals(mapping.get("primaryKey"))) {
                keyColumns++;
            }
        }
        for (Map mapping : selected) {
            String name = (String) mapping.get("fieldName");
            // The renaming needs exactly one key column in the whole table. For a key (a, b) with
            // only a selected, keyColumns is 2, so a keeps its own field name.
            if (options.getSelected() && keyColumns == 1 && Boolean.TRUE.equals(mapping.get("primaryKey"))) {
                name = "_id";
            }
            // Each field points at its column by dataset name and column name. fieldType must name
            // a FieldType constant, or valueOf throws.
            source.getRootObject().addChild(name, new ColumnValue(
                    new FieldKey(dataset.getName(), (String) mapping.get("columnName")),
                    FieldType.valueOf((String) mapping.get("fieldType"))));
        }
        return source;
    }

    /** Reads the table and writes its documents into the target; gives their number. */
    public long execute() throws Exception {
        SqlConnectionInfo info = getSqlConnectionInfo();
        // Both connections are checked before any reading starts, so a missing one fails with a
        // TaskException and writes nothing to the target.
        if (info == null) {
            throw new TaskException("SQL import: the SQL connection no longer exists");
        }
        Connection2 mongo = ConnectionManager2.getInstance().getConnection(target.getConnectionId());
        if (mongo == null) {
            throw new TaskException("SQL import: the target connection no longer exists");
        }
        SchemaReader reader = new SchemaReader(new SqlConnectionSource(info), toJobSource(), new DefaultExportSettings());
        DocumentExporterToCollection writer = new DocumentExporterToCollection(
                new CollectionCopier(ConnectionManager2.getInstance(), mongo),
                target.getTargetDatabase(), target.getTargetCollection(), target.getInsertionMode());
        // Progress reports from the exporter only go to the log; the count it returns is logged
        // and returned.
        long count = new SqlExporter(reader, writer).run(status -> Logger.info("SQL import: {0}", status));
        Logger.info("SQL import of {0} into {1}.{2}: {3} documents", table, target.getTargetDatabase(),
                target.getTargetCollection(), count);
        return count;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("type", "SQLImportUnit");
        // This is the string form of the source id, or null when no connection is set, which
        // fromMap reads back as null.
        map.put("sourceConnectionId", getConnectionId());
        map.put("catalog", catalog);
        map.put("schema", schema);
        map.put("table", table);
        map.put("primaryKeyAsId", options.getSelected());
        if (savedMappings != null) {
            // Only the list is copied; the mapping maps inside it stay shared with this unit.
            map.put("mappings", new ArrayList(savedMappings));
        }
        // The target's four keys (connectionUUID, targetDatabase, targetCollection, insertionMode)
        // differ from the unit's own keys, so none of them overwrites another.
        map.putAll(target.toMap());
        return map;
    }

    public static SqlImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        if (!VERSION.equals(version)) {
            throw new TaskException("SQLImportUnit: invalid file version: " + version);
        }
        String source = (String) map.get("sourceConnectionId");
        // This reads the key that ImportTarget.toMap writes. A missing insertionMode makes valueOf
        // throw, so the map must contain one.
        String targetId = (String) map.get("connectionUUID");
        ImportTarget target = new ImportTarget(targetId == null ? null : UUID.fromString(targetId),
                (String) map.get("targetDatabase"), (String) map.get("targetCollection"),
                InsertionMode.valueOf((String) map.get("insertionMode")));
        SqlImportUnit unit = new SqlImportUnit(source == null ? null : UUID.fromString(source), target);
        unit.setTable((String) map.get("catalog"), (String) map.get("schema"), (String) map.get("table"));
        // A missing or non-Boolean flag counts as false.
        unit.options.setSelected(Boolean.TRUE.equals(map.get("primaryKeyAsId")));
        List mappings = (List) map.get("mappings");
        unit.savedMappings = mappings == null ? null : new ArrayList(mappings);
        return unit;
    }

    public SqlImportUnit copy() {
        // The copy goes through a full map round trip, so it fails wherever fromMap would and
        // shares the mapping maps with the original.
        return fromMap(toMap());
    }

    @Override
    public String getSummary() {
        SqlConnectionInfo info = getSqlConnectionInfo();
        // Missing connections do not throw here; the summary shows a placeholder in their place.
        Connection2 mongo = ConnectionManager2.getInstance().getConnection(target.getConnectionId());
        return "Import from SQL\n\nSource: " + (table == null ? "<no table>" : table) + '@'
                + (info == null ? "<Connection not found>" : info.getName())
                + "\nTarget: " + target.getTargetDatabase() + "." + target.getTargetCollection() + '@'
                + (mongo == null ? "<Connection not found>" : mongo.getDisplayName());
    }
}
