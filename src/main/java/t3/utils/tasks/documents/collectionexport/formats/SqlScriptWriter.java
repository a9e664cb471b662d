/*
 * Turns documents into an SQL script for the dialect of the SqlFormat in the options. start writes
 * a one-line comment and, when CREATE TABLE is requested, an optional DROP followed by the CREATE;
 * each writeDocument then emits one INSERT with one column per selected field. Column names and
 * types come from mappingOf, which the CREATE and INSERT paths share so their column lists line
 * up. identifier quotes names per dialect, and literal converts each value to a literal of the
 * column's SqlType. attach, write and close adapt this to ExportTarget; start must run before
 * writeDocument because it sets the writer and resets the row counter.
 */
package t3.utils.tasks.documents.collectionexport.formats;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.bson.DbObjectConverter;
import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.data.exporter.collectionexport.target.ExportTarget;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentData;
import t3.utils.document.DocumentField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.SqlExportOptions;

/**
 * Writes documents as an SQL script in the dialect of the options: a comment naming the source,
 * DROP TABLE and CREATE TABLE when asked for, then one INSERT per document with a column for each
 * selected field, its value written as a literal of the column's type.
 */
public class SqlScriptWriter implements ExportTarget {

    /**
     * Name of the generated primary key column, quoted by identifier like any other name.
     */
    private static final String AUTO_KEY = "id";

    private final String header;
    private final SqlExportOptions options;
    private final SqlFormat format;
    private Writer writer;
    /**
     * Counts INSERTs since start; its value is written as the key only for SqlFormat.ORACLE.
     */
    private long rowNumber;

    public SqlScriptWriter(String header, SqlExportOptions options) {
        this.header = header;
        this.options = options;
        this.format = options.getSqlFormat();
    }

    /**
     * Writes the script header and the table statements that the options ask for.
     */
    public void start(Writer writer) throws IOException {
        this.writer = writer;
        rowNumber = 0;
        // Line breaks in the header become spaces because a -- comment ends at the line break, and
        // anything after it would be read as SQL.
        writer.write("-- " + header.replace("\n", " ") + "\n\n");
        // DROP is only written together with CREATE; useDropTableStmt on its own writes nothing.
        if (options.useCreateTableStmt) {
            if (options.useDropTableStmt) {
                writer.write(dropTableStatement() + "\n\n");
            }
            writer.write(createTableStatement() + "\n\n");
        }
    }

    public void writeDocument(DocumentData data) throws IOException {
        rowNumber++;
        Document2 document = (Document2) data;
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Only with SqlFormat.ORACLE is the key written into the INSERT, numbered 1, 2, 3 from
        // rowNumber; every other format leaves the key out of the column list.
        if (options.useAutoPrimaryKey && format == SqlFormat.ORACLE) {
            columns.add(identifier(AUTO_KEY));
            values.add(Long.toString(rowNumber));
        }
        for (DocumentField field : selectedFields()) {
            SqlColumnMapping mapping = mappingOf(field);
            columns.add(identifier(mapping.name));
            // The value is looked up by the field's dotted path in this document; a path absent
            // here yields NULL.
            values.add(literal(DocumentValues.findField(document, field.getPath()), mapping.type));
        }
        writer.write("INSERT INTO " + tableName() + " (" + String.join(", ", columns) + ")\n\tVALUES ("
                + String.join(", ", values) + ");\n");
    }

    private List<DocumentField> selectedFields() {
        return (List<DocumentField>) options.selectedFields;
    }

    /**
     * The column of the field: the mapping saved under its path, else under its name, else the
     * mapping its values suggest.
     */
    private SqlColumnMapping mappingOf(DocumentField field) {
        // The path is tried first, so a mapping saved for "address.city" wins over one saved for
        // plain "city"; without either, a mapping is derived from the field itself.
        Object mapping = options.getFieldMappings().get(field.getPath());
        if (mapping == null) {
            mapping = options.getFieldMappings().get(field.getName());
        }
        return mapping != null ? (SqlColumnMapping) mapping : new SqlColumnMapping(field);
    }

    String tableName() {
        String table = identifier(options.tableName);
        // An empty or null schema gives just the quoted table; otherwise schema and table are
        // quoted separately, giving "s"."t" in the double-quote dialects.
        return options.schemaName == null || options.schemaName.isEmpty() ? table : identifier(options.schemaName) + "." + table;
    }

    String dropTableStatement() {
        String table = tableName();
        if (format.isOracle()) {
            // The drop runs inside a PL/SQL block that re-raises every error except SQLCODE -942;
            // the table name sits inside a string literal there, so its single quotes are doubled.
            return "BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE " + table.replace("'", "''") + "';\nEXCEPTION\n"
                    + "\tWHEN OTHERS THEN IF SQLCODE != -942 THEN RAISE; END IF;\nEND;\n/";
        }
        if (format == SqlFormat.MSSQL || format.isSybase()) {
            // SQL Server and Sybase check OBJECT_ID with type 'U' before dropping; the name again
            // sits inside a literal and has its quotes doubled.
            return "IF OBJECT_ID('" + table.replace("'", "''") + "', 'U') IS NOT NULL DROP TABLE " + table + ";";
        }
        return "DROP TABLE IF EXISTS " + table + ";";
    }

    String createTableStatement() {
        List<String> columns = new ArrayList<>();
        // The key column comes first when requested, before the mapped columns in selection order,
        // matching the order in which writeDocument lists them for Oracle.
        if (options.useAutoPrimaryKey) {
            columns.add(autoKeyColumn());
        }
        for (DocumentField field : selectedFields()) {
            SqlColumnMapping mapping = mappingOf(field);
            columns.add(identifier(mapping.name) + " " + mapping.type.toNativeSqlType(format));
        }
        return "CREATE TABLE " + tableName() + " (\n\t" + String.join(",\n\t", columns) + "\n);";
    }

    private String autoKeyColumn() {
        if (format.isMySQL()) {
            return identifier(AUTO_KEY) + " BIGINT AUTO_INCREMENT PRIMARY KEY";
        }
        if (format.isMSSQL() || format.isSybase()) {
            return identifier(AUTO_KEY) + " BIGINT IDENTITY(1,1) PRIMARY KEY";
        }
        if (format.isPostgres()) {
            return identifier(AUTO_KEY) + " BIGSERIAL PRIMARY KEY";
        }
        if (format == SqlFormat.ORACLE_12C) {
            return identifier(AUTO_KEY) + " NUMBER(19) GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY";
        }
        // Oracle before 12c has no identity columns: the script numbers the rows itself.
        return identifier(AUTO_KEY) + " NUMBER(19) PRIMARY KEY";
    }

    /**
     * The name quoted the way the dialect quotes names (so that a name like "when" or "first name"
     * works too); a name that is quoted that way already is kept as it is.
     */
    String identifier(String name) {
        // A name that is already a complete quoted identifier is left as it is, so a mapping saved
        // with quotes is not quoted twice.
        if (isQuoted(name)) {
            return name;
        }
        if (format.isMySQL()) {
            return "`" + name.replace("`", "``") + "`";
        }
        if (format.isMSSQL() || format.isSybase()) {
            // Only the closing bracket needs doubling: a]b becomes [a]]b].
            return "[" + name.replace("]", "]]") + "]";
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private boolean isQuoted(String name) {
        String open = format.isMySQL() ? "`" : format.isMSSQL() || format.isSybase() ? "[" : "\"";
        String close = "[".equals(open) ? "]" : open;
        // Quoted means the delimiters at both ends and no lone closing delimiter inside once
        // doubled ones are removed. For MySQL, `a``b` counts as quoted, while `a`b` does not and
        // gets wrapped again; a lone ` is too short to count.
        return name.length() > 1 && name.startsWith(open) && name.endsWith(close)
                && !name.substring(1, name.length() - 1).replace(close + close, "").contains(close);
    }

    /**
     * The value of the field as a literal of the column type; NULL for a missing or null value and
     * for a value that the type cannot hold.
     */
    String literal(DocumentField field, SqlType type) {
        if (field == null) {
            return "NULL";
        }
        // Sub-documents and arrays are turned into a single value first, so they reach the JSON or
        // text handling as a whole.
        Object value = field instanceof ContainerField ? DbObjectConverter.toValue(field) : field.getValue();
        if (value == null) {
            return "NULL";
        }
        switch (type) {
            case BOOL:
                // A number counts as true when it is not zero, such as 2 or 0.5; any other value,
                // such as a string, gives NULL.
                Boolean bool = value instanceof Boolean ? (Boolean) value
                        : value instanceof Number ? ((Number) value).doubleValue() != 0 : null;
                if (bool == null) {
                    return "NULL";
                }
                // MySQL and Postgres get the TRUE/FALSE keywords; every other dialect gets 1/0.
                return format.isMySQL() || format.isPostgres() ? bool.toString().toUpperCase() : (bool ? "1" : "0");
            case INT32:
            case INT64:
                if (value instanceof Number) {
                    // longValue drops any fraction, so 3.9 becomes 3.
                    return Long.toString(((Number) value).longValue());
                }
                return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : "NULL";
            case DOUBLE:
                if (value instanceof Number) {
                    double number = ((Number) value).doubleValue();
                    // NaN and the infinities have no SQL literal, so they become NULL.
                    return Double.isNaN(number) || Double.isInfinite(number) ? "NULL" : Double.toString(number);
                }
                return "NULL";
            case TIMESTAMP:
                return timestampLiteral(value);
            case BYTES:
                return bytesLiteral(value);
            case JSON:
                return stringLiteral(DocumentValues.jsonText(value));
            default:
                // Every other type, string types included, becomes a quoted string of the value's
                // text.
                return stringLiteral(text(value));
        }
    }

    private static String text(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        if (value instanceof Date) {
            // Dates are written as ISO instants in UTC, so epoch 0 gives 1970-01-01T00:00:00Z.
            return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(((Date) value).getTime()));
        }
        return DocumentValues.jsonText(value);
    }

    private String stringLiteral(String text) {
        // Single quotes are doubled, so It's becomes 'It''s'; MySQL also reads backslashes as
        // escapes, so they are doubled there, and SQL Server gets an N prefix for a Unicode
        // literal.
        String escaped = text.replace("'", "''");
        if (format.isMySQL()) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return (format.isMSSQL() ? "N'" : "'") + escaped + "'";
    }

    private String timestampLiteral(Object value) {
        Instant instant;
        if (value instanceof Date) {
            instant = Instant.ofEpochMilli(((Date) value).getTime());
        } else if (value instanceof BSONTimestamp) {
            // A BSONTimestamp's time is in seconds, unlike a Date's milliseconds.
            instant = Instant.ofEpochSecond(((BSONTimestamp) value).getTime());
        } else {
            return "NULL";
        }
        // SQL Server and Sybase get a T between date and time: epoch 0 gives
        // '1970-01-01T00:00:00.000' there and '1970-01-01 00:00:00.000' elsewhere, with TIMESTAMP
        // in front for Oracle.
        String pattern = format.isMSSQL() || format.isSybase() ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss.SSS";
        String text = "'" + DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(instant) + "'";
        return format.isOracle() ? "TIMESTAMP " + text : text;
    }

    private String bytesLiteral(Object value) {
        byte[] bytes;
        if (value instanceof Binary) {
            bytes = ((Binary) value).getData();
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else if (value instanceof UUID) {
            UUID uuid = (UUID) value;
            // A UUID becomes 16 bytes, the most significant half first, each half big-endian as
            // ByteBuffer writes by default.
            bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        } else {
            return "NULL";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives two uppercase hex digits, so a negative byte such as -1 prints as
            // FF.
            hex.append(String.format("%02X", b));
        }
        if (format.isMSSQL() || format.isSybase()) {
            return "0x" + hex;
        }
        if (format.isPostgres()) {
            return "'\\x" + hex + "'";
        }
        if (format.isOracle()) {
            return "HEXTORAW('" + hex + "')";
        }
        // Bytes 1 and 255 give X'01FF' here, 0x01FF for SQL Server and Sybase, '\x01FF' for
        // Postgres and HEXTORAW('01FF') for Oracle.
        return "X'" + hex + "'";
    }

    @Override
    public void attach(ExportSink sink) throws IOException {
        start(sink.getWriter());
    }

    @Override
    public void write(Document2 document) throws IOException {
        writeDocument(document);
    }

    @Override
    public void close() throws IOException {
        // The writer is flushed, not closed.
        writer.flush();
    }

    @Override
    public String getDisplayString() {
        return "SQL script (" + format.getDisplayName() + ")";
    }
}
