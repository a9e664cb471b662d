/*
 * Holds the settings of a MongoDB to SQL migration and runs it. Setters and unit changes notify
 * listeners with an ExportJobProperty, and validate collects every problem that blocks a run.
 * runUnits checks the licence features, opens the source MongoDB connection, then for each unit
 * either creates tables and inserts parameterised rows over JDBC, or writes CREATE TABLE and
 * INSERT statements with literals into a script file. Both paths use the same flow for each
 * document: the schema mapping yields tables and rows, and toColumnValue converts each value to
 * its column's type. toMap and fromMap save and restore the job, and copy is built on them.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.BSONObject;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import app.utils.AppInfo;
import app.utils.Feature;
import db.sqlnosql.BoundQuery;
import db.sqlnosql.SqlFormat;
import t3.common.lic.LicenseResult;
import t3.errors.InvalidFormatException;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.tosql.SqlParameter;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.sqlexport.mongomappings.ColumnMapping;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.TableMapping;

/**
 * A MongoDB to SQL migration job: collections of a MongoDB connection, each an {@link ExportUnit},
 * written as rows of SQL tables either to the tables of an SQL server connection (with the values
 * as statement parameters) or to one SQL script file a unit in a directory, in a chosen dialect.
 */
public class SqlExportUnit {

    /**
     * Written by toMap; fromMap rejects a map whose version differs.
     */
    private static final int VERSION = 1;

    /** The rows of a collection that an unlicensed run writes. */
    static final int UNLICENSED_ROW_LIMIT = 1000;

    /**
     * Looked up through ConnectionManager2 by UUID.
     */
    private UUID sourceConnectionId;
    /**
     * Kept as text because ConnectionRegistry.findById takes the string form;
     * setTargetConnectionId converts the UUID.
     */
    private String targetConnectionId;
    /**
     * Chooses the run path: true needs targetConnectionId, false needs targetDirectory and uses
     * targetSqlFormat.
     */
    private boolean exportToServer = true;
    private String targetDirectory;
    /**
     * Only the file path uses this; the server path takes the dialect from the target connection.
     */
    private SqlFormat targetSqlFormat = SqlFormat.MYSQL;
    private final List<ExportUnit> units = new ArrayList<>();
    /**
     * A copy-on-write list lets fire iterate a snapshot, so a listener may add or remove listeners
     * while being notified.
     */
    private final List<Consumer<ExportJobProperty>> listeners = new CopyOnWriteArrayList<>();

    /**
     * The job itself: a task holds the job as its unit.
     */
    public SqlExportUnit getExportUnit() {
        // Returns this same instance, not a copy.
        return this;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        fire(ExportJobProperty.SourceConnection);
    }

    /**
     * The saved MongoDB connection the collections are read from, or null.
     */
    public Connection2 getSourceConnection() {
        return ConnectionManager2.getInstance().getConnection(sourceConnectionId);
    }

    /**
     * The id of the SQL server connection the tables are written to.
     */
    public String getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID id) {
        // A null id clears the target, and listeners are still notified.
        this.targetConnectionId = id == null ? null : id.toString();
        fire(ExportJobProperty.TargetConnection);
    }

    /**
     * Sets the SQL server connection; null lets it go.
     */
    public void setSqlConnection(SqlConnectionInfo info) {
        setTargetConnectionId(info == null ? null : info.getId());
    }

    /**
     * Same flag as isExportToServer: true exactly when the run writes through an SQL connection.
     */
    public boolean usesSqlConnection() {
        return exportToServer;
    }

    public boolean isExportToServer() {
        return exportToServer;
    }

    public void setExportToServer(boolean exportToServer) {
        this.exportToServer = exportToServer;
        fire(ExportJobProperty.ExportToServer);
    }

    public String getTargetDirectory() {
        return targetDirectory;
    }

    public void setTargetDirectory(String targetDirectory) {
        this.targetDirectory = targetDirectory;
        fire(ExportJobProperty.TargetDirectory);
    }

    /**
     * The dialect of the SQL files.
     */
    public SqlFormat getTargetSqlFormat() {
        return targetSqlFormat;
    }

    public void setTargetSqlFormat(SqlFormat targetSqlFormat) {
        this.targetSqlFormat = targetSqlFormat;
        fire(ExportJobProperty.TargetSqlFormat);
    }

    public List<ExportUnit> getUnits() {
        // The live list; changes made through it bypass fire, so listeners hear only of addUnit
        // and removeUnits.
        return units;
    }

    public List<ExportUnit> getIncludedUnits() {
        // A new list in the original order, so later changes to it leave the job untouched.
        return units.stream().filter(ExportUnit::isIncluded).collect(Collectors.toList());
    }

    public void addUnit(ExportUnit unit) {
        units.add(unit);
        fire(ExportJobProperty.Units);
    }

    public void removeUnits(Collection<ExportUnit> toRemove) {
        // Every element equal to one in toRemove goes, and listeners are notified even when
        // nothing was removed.
        units.removeAll(toRemove);
        fire(ExportJobProperty.Units);
    }

    public void addListener(Consumer<ExportJobProperty> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<ExportJobProperty> listener) {
        listeners.remove(listener);
    }

    private void fire(ExportJobProperty property) {
        // Listeners run synchronously on the caller's thread, in the order they were added.
        for (Consumer<ExportJobProperty> listener : listeners) {
            listener.accept(property);
        }
    }

    /**
     * What keeps the given units from running; empty when they can run.
     */
    public List<String> validate(List<ExportUnit> toRun) {
        // Every check runs, so the caller gets all problems at once rather than the first.
        List<String> issues = new ArrayList<>();
        if (sourceConnectionId == null) {
            issues.add("Please select a source MongoDB connection");
        }
        if (exportToServer && targetConnectionId == null) {
            issues.add("Please select a target SQL connection");
        }
        // The directory must already exist; it is never created.
        if (!exportToServer && (targetDirectory == null || !new File(targetDirectory).isDirectory())) {
            issues.add("Please select an existing target directory");
        }
        if (toRun.isEmpty()) {
            issues.add("There are no export units to be run");
        }
        for (ExportUnit unit : toRun) {
            if (unit.getSchemaMapping() == null) {
                issues.add("The export unit of " + unit.getSourceCollection() + " has no mapping");
            }
        }
        // Targets are compared case-insensitively, so Orders.sql and orders.sql clash;
        // String.valueOf turns a missing table name into the text null, so two units without a
        // mapping also count as duplicates.
        List<String> targets = toRun.stream().map(u -> exportToServer ? u.getTargetTable() : u.getTargetFile())
                .map(String::valueOf).map(String::toLowerCase).collect(Collectors.toList());
        if (targets.stream().distinct().count() != targets.size()) {
            issues.add("Each export unit must have its own target " + (exportToServer ? "table" : "file"));
        }
        return issues;
    }

    // ------------------------------------------------------------------ running

    public void run() throws Exception {
        // Excluded units are skipped; runUnits runs whatever list it is given.
        runUnits(getIncludedUnits());
    }

    /**
     * Reads each unit's collection from the source connection and writes its tables. The licence
     * decides as for the migration from SQL: without the SQL migration feature nothing runs, and an
     * unlicensed run writes at most 1,000 documents of each collection.
     */
    public void runUnits(List<ExportUnit> toRun) throws Exception {
        // A missing feature logs and returns without throwing, so the caller sees no failure.
        if (!AppInfo.hasFeature(Feature.SQL_MIGRATION)) {
            Logger.error("SQL Migration is not available with the current license");
            return;
        }
        Connection2 source = getSourceConnection();
        if (source == null) {
            throw new IllegalStateException("The source MongoDB connection no longer exists");
        }
        // -1 means no limit; documents applies a limit only for positive values, so an unlicensed
        // run writes at most 1000 documents of each collection.
        int maxRows = isUnlicensed() ? UNLICENSED_ROW_LIMIT : -1;
        // Opened before the branches and closed in finally, so the early Oracle returns and any
        // failure still close it.
        Connection3 mongo = source.getConnection();
        try {
            if (exportToServer) {
                // The stored id is looked up anew on each run; the result is cast, so the registry
                // must hold an SqlConnectionInfo under that id.
                SqlConnectionInfo target = (SqlConnectionInfo) ConnectionRegistry.getInstance().findById(targetConnectionId);
                if (target == null) {
                    throw new IllegalStateException("The target SQL connection no longer exists");
                }
                // Only the target connection's dialect counts here, not targetSqlFormat.
                if (target.getSqlFormat().isOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) {
                    Logger.error("Export to Oracle Database is not available with the current license");
                    return;
                }
                // One JDBC connection serves all units and is closed at the end; an exception in
                // one unit stops the units after it.
                try (JdbcDatabase db = target.buildConnection()) {
                    for (ExportUnit unit : toRun) {
                        exportToServer(mongo, unit, db, maxRows);
                    }
                }
            } else {
                // In file mode, the Oracle check uses the job's chosen dialect.
                if (targetSqlFormat.isOracle() && !AppInfo.hasFeature(Feature.ORACLE_DB)) {
                    Logger.error("Export to Oracle Database is not available with the current license");
                    return;
                }
                for (ExportUnit unit : toRun) {
                    // Each unit's file lies in targetDirectory under the unit's own file name;
                    // validate requires those names to differ case-insensitively.
                    exportToFile(mongo, unit, new File(targetDirectory, unit.getTargetFile()), targetSqlFormat, maxRows);
                }
            }
        } finally {
            mongo.close();
        }
    }

    private static DBCursor documents(Connection3 mongo, ExportUnit unit, int maxRows) {
        DBCollection collection = mongo.getDB(unit.getSourceDatabase()).getCollection(unit.getSourceCollection());
        // Reads every document with no filter; with maxRows 1000 the cursor stops after 1000.
        DBCursor cursor = collection.find();
        return maxRows > 0 ? cursor.limit(maxRows) : cursor;
    }

    /**
     * Creates the unit's tables on the server and inserts the rows of the collection's documents.
     */
    static void exportToServer(Connection3 mongo, ExportUnit unit, JdbcDatabase db, int maxRows) {
        // Statements use the server's own dialect, whatever targetSqlFormat says.
        SqlFormat format = db.getConnectionInfo().getSqlFormat();
        StatementBuilder builder = db.createStatementBuilder();
        // The unit must have a schema mapping; runUnits does not call validate, which is where a
        // missing mapping is reported.
        List<TableMapping> tables = unit.getSchemaMapping().getMappingTree().getTables();
        for (TableMapping table : tables) {
            // All tables are created before any row is inserted.
            db.executeUpdate(() -> createTable(builder, format, table));
        }
        try (DBCursor cursor = documents(mongo, unit, maxRows)) {
            while (cursor.hasNext()) {
                DBObject document = cursor.next();
                for (TableMapping table : tables) {
                    List<ColumnMapping> columns = table.getIncludedColumns();
                    // On Postgres with JSON support, JSON columns get CAST(? AS JSON) so their
                    // text parameters become JSON; with an INT32 and a JSON column this gives
                    // VALUES (?, CAST(? AS JSON)).
                    String sql = insertInto(builder, table, columns.stream()
                            .map(c -> c.getType() == SqlType.JSON && format.isPostgres() && format.isJsonTypeSupported()
                                    ? "CAST(? AS JSON)" : "?")
                            .collect(Collectors.toList()));
                    // The values of each row must line up with the included columns by position,
                    // since element i is bound to column i.
                    for (List<Object> row : SchemaMapping.rowsOf(table, document)) {
                        List<SqlParameter> parameters = new ArrayList<>();
                        for (int i = 0; i < columns.size(); i++) {
                            SqlType type = columns.get(i).getType();
                            parameters.add(new SqlParameter(type, toColumnValue(type, row.get(i))));
                        }
                        // Runs one INSERT per row.
                        db.executeUpdate(new BoundQuery(sql, parameters));
                    }
                }
            }
        }
    }

    /**
     * Writes the unit's tables and rows as an SQL script in the given dialect.
     */
    static void exportToFile(Connection3 mongo, ExportUnit unit, File file, SqlFormat format, int maxRows) throws IOException {
        // The builder comes from the dialect, as no server connection exists in file mode.
        StatementBuilder builder = format.createStatementBuilder();
        List<TableMapping> tables = unit.getSchemaMapping().getMappingTree().getTables();
        // The writer creates or overwrites the file as UTF-8, and both resources close even when a
        // write fails.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
             DBCursor cursor = documents(mongo, unit, maxRows)) {
            for (TableMapping table : tables) {
                // The script lists all CREATE TABLE statements, a blank line, then INSERTs in
                // document order, with each document's tables one after another.
                writer.write(createTable(builder, format, table) + ";\n");
            }
            writer.write("\n");
            while (cursor.hasNext()) {
                DBObject document = cursor.next();
                for (TableMapping table : tables) {
                    List<ColumnMapping> columns = table.getIncludedColumns();
                    for (List<Object> row : SchemaMapping.rowsOf(table, document)) {
                        List<String> literals = new ArrayList<>();
                        for (int i = 0; i < columns.size(); i++) {
                            SqlType type = columns.get(i).getType();
                            // Values become dialect literals because a script has no parameters.
                            literals.add(toLiteral(format, type, toColumnValue(type, row.get(i))));
                        }
                        writer.write(insertInto(builder, table, literals) + ";\n");
                    }
                }
            }
        }
    }

    static String createTable(StatementBuilder builder, SqlFormat format, TableMapping table) {
        // Only included columns are created; names are qualified or escaped by the builder, and
        // each column type is rendered in the dialect's native type.
        return "CREATE TABLE " + builder.qualify(table.getName()) + " ("
                + table.getIncludedColumns().stream()
                .map(c -> builder.escapeIdentifier(c.getName()) + " " + c.getType().toNativeSqlType(format))
                .collect(Collectors.joining(", "))
                + ")";
    }

    /**
     * values must hold one entry per included column in the same order; it may hold placeholders
     * or literals.
     */
    private static String insertInto(StatementBuilder builder, TableMapping table, List<String> values) {
        return "INSERT INTO " + builder.qualify(table.getName()) + " ("
                + table.getIncludedColumns().stream().map(c -> builder.escapeIdentifier(c.getName())).collect(Collectors.joining(", "))
                + ") VALUES (" + String.join(", ", values) + ")";
    }

    /**
     * The document value as the column type holds it: Boolean, Integer, Long, Double, Timestamp,
     * byte[] or String; null where the value is missing or cannot be read as that type.
     */
    static Object toColumnValue(SqlType type, Object value) {
        // A missing value stays null whatever the column type.
        if (value == null) {
            return null;
        }
        switch (type) {
            case BOOL:
                if (value instanceof Boolean) return value;
                if (value instanceof Number) return ((Number) value).doubleValue() != 0;
                // Any non-Boolean, non-number value counts as true only when its text is true in
                // any case, so yes or 1 as text gives false.
                return Boolean.parseBoolean(value.toString());
            case INT32:
            case INT64:
            case DOUBLE:
                // Narrowing follows Java: a text of 3.7 becomes 3 for INT32, and a long past the
                // int range wraps around.
                Number number = toNumber(value);
                if (number == null) return null;
                if (type == SqlType.INT32) return number.intValue();
                if (type == SqlType.INT64) return number.longValue();
                return number.doubleValue();
            case TIMESTAMP:
                // Only dates convert; date text gives null.
                return value instanceof Date ? new Timestamp(((Date) value).getTime()) : null;
            case BYTES:
                if (value instanceof Binary) return ((Binary) value).getData();
                // BSON Binary gives its data bytes; any other type gives null.
                return value instanceof byte[] ? value : null;
            case JSON:
                return toJson(value);
            default:
                // BSON documents and lists become JSON text, and dates become UTC text with
                // milliseconds.
                if (value instanceof BSONObject) return toJson(value);
                if (value instanceof Date) return utcFormat().format((Date) value);
                return value.toString();
        }
    }

    private static Number toNumber(Object value) {
        // Decimal128 goes through BigDecimal so no precision is lost before the column type
        // narrows it.
        if (value instanceof Decimal128) return ((Decimal128) value).bigDecimalValue();
        if (value instanceof Number) return (Number) value;
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        // A date becomes its epoch milliseconds.
        if (value instanceof Date) return ((Date) value).getTime();
        try {
            // Text is trimmed first, so " 42 " gives 42; unparseable text gives null.
            return new java.math.BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String toJson(Object value) {
        // The value is wrapped in a document because toJson serialises documents only; stripping
        // the prefix and the last brace turns {"v": 5} into 5, and {"v": {"a": 1}} into {"a": 1}.
        return new BasicDBObject("v", value).toJson().replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*}$", "");
    }

    private static SimpleDateFormat utcFormat() {
        // A new instance is made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * A column value written as an SQL literal of the dialect, for the script files.
     */
    static String toLiteral(SqlFormat format, SqlType type, Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            // MSSQL, Sybase and Oracle get 1 or 0; the other dialects get TRUE or FALSE.
            return format.isMSSQL() || format.isSybase() || format.isOracle() ? (b ? "1" : "0") : (b ? "TRUE" : "FALSE");
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Timestamp) {
            // Times are written in UTC; Oracle also gets the TIMESTAMP prefix.
            String text = utcFormat().format((Timestamp) value);
            return format.isOracle() ? "TIMESTAMP '" + text + "'" : "'" + text + "'";
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                // Two uppercase hex digits for each byte, negative bytes included, so bytes 0x0A
                // and 0xFF give 0AFF.
                hex.append(String.format("%02X", b));
            }
            // The same hex gets a dialect wrapper: '\x0AFF' for Postgres, 0x0AFF for MSSQL and
            // Sybase, HEXTORAW('0AFF') for Oracle, and X'0AFF' for the rest.
            if (format.isPostgres()) return "'\\x" + hex + "'";
            if (format.isMSSQL() || format.isSybase()) return "0x" + hex;
            if (format.isOracle()) return "HEXTORAW('" + hex + "')";
            return "X'" + hex + "'";
        }
        // Single quotes are doubled, so it's becomes 'it''s'.
        String text = value.toString().replace("'", "''");
        if (format.isMySQL()) {
            // MySQL also doubles backslashes, since its string literals treat them as escapes by
            // default.
            text = text.replace("\\", "\\\\");
        }
        // MSSQL gets the N prefix to mark a Unicode literal.
        return (format.isMSSQL() ? "N'" : "'") + text + "'";
    }

    // ------------------------------------------------------------------ saving

    public Map<String, Object> toMap() {
        // Keeps keys in insertion order; the UUID and the dialect are stored as strings.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("version", VERSION);
        map.put("sourceMongoConnectionId", sourceConnectionId == null ? null : sourceConnectionId.toString());
        map.put("targetSqlConnectionId", targetConnectionId);
        map.put("exportToServer", exportToServer);
        map.put("targetDirectory", targetDirectory);
        map.put("targetSqlFormat", targetSqlFormat.name());
        map.put("units", units.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        return map;
    }

    public static SqlExportUnit fromMap(Map<String, Object> map) {
        // The map must hold an Integer version, and it is checked before any other field is read.
        int version = (Integer) map.get("version");
        if (version != VERSION) {
            throw new InvalidFormatException("MigrationToSqlJob: invalid file version: " + version);
        }
        SqlExportUnit job = new SqlExportUnit();
        String source = (String) map.get("sourceMongoConnectionId");
        // A null id stays null; any other text must be a valid UUID or UUID.fromString throws.
        job.sourceConnectionId = source == null ? null : UUID.fromString(source);
        job.targetConnectionId = (String) map.get("targetSqlConnectionId");
        // Fields are assigned directly, so no listener is notified while loading.
        job.exportToServer = (Boolean) map.get("exportToServer");
        job.targetDirectory = (String) map.get("targetDirectory");
        job.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));
        for (Map<String, Object> unit : (List<Map<String, Object>>) map.get("units")) {
            job.units.add(ExportUnit.fromMap(unit));
        }
        return job;
    }

    /**
     * A round trip through toMap gives new unit objects, and no listeners are carried over.
     */
    public SqlExportUnit copy() {
        return fromMap(toMap());
    }

    public String getSummary() {
        int maxUnits = 10;
        Connection2 source = getSourceConnection();
        // The registry is looked up only when an id is set.
        SqlConnectionInfo target = targetConnectionId == null ? null
                : (SqlConnectionInfo) ConnectionRegistry.getInstance().findById(targetConnectionId);
        String unknown = "<Connection not found>";
        StringBuilder summary = new StringBuilder("Export to SQL\n\n");
        summary.append("Source connection (MongoDB):\n\t").append(source == null ? unknown : source.getDisplayName()).append("\n\n");
        if (exportToServer) {
            summary.append("Target connection (SQL):\n\t").append(target == null ? unknown : target.getName()).append("\n\n");
        } else {
            summary.append("Target directory (").append(targetSqlFormat.getDisplayName()).append("):\n\t")
                    .append(targetDirectory).append("\n\n");
        }
        summary.append("Export units:\n");
        // At most 10 units are listed; with 12 units, 10 lines follow and then And more (total 12
        // units).
        summary.append(units.stream().limit(maxUnits)
                .map(u -> "\t" + u.getSourceDatabase() + "." + u.getSourceCollection() + " \u2192 "
                        + (exportToServer ? u.getTargetTable() : u.getTargetFile()))
                .collect(Collectors.joining("\n")));
        if (units.size() > maxUnits) {
            summary.append("\nAnd more (total ").append(units.size()).append(" units)");
        }
        return summary.toString();
    }

    public static boolean isUnlicensed() {
        LicenseResult license = AppInfo.getLicense();
        // Only a license that is registered, activated and not expired counts; if any of the three
        // fails, the run is unlicensed.
        return !(license.isRegistered() && license.isActivated() && !license.isExpired());
    }
}
