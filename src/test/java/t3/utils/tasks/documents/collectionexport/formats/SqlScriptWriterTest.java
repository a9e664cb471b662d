/*
 * Builds one script per dialect for a table orders with seven typed fields, writing a document
 * that fills each column and one that holds only a null qty, and searches the text for the header,
 * the drop and create statements and each INSERT. This pins the column type and literal form of
 * every FieldType used in MySQL, SQL Server, PostgreSQL and Oracle; the writer is driven as start,
 * writeDocument per document, then close.
 */
package t3.utils.tasks.documents.collectionexport.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import org.bson.types.Binary;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import db.sqlnosql.SqlFormat;
import t3.utils.bson.DbObjectConverter;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.formatoptions.SqlExportOptions;

/**
 * The SQL script writer: the table statements and the column types and value literals of each
 * dialect.
 */
class SqlScriptWriterTest {

    private static String script(SqlFormat format, boolean autoKey) throws Exception {
        SqlExportOptions options = new SqlExportOptions();
        options.sqlFormat = format;
        options.tableName = "orders";
        options.useAutoPrimaryKey = autoKey;
        options.selectedFields.addAll(Arrays.asList(new DocumentField("qty", FieldType.NUMBER_INT),
                new DocumentField("price", FieldType.NUMBER), new DocumentField("ok", FieldType.BOOLEAN),
                new DocumentField("when", FieldType.DATE), new DocumentField("tags", FieldType.ARRAY),
                new DocumentField("data", FieldType.BINARY), new DocumentField("note", FieldType.STRING)));
        BasicDBList tags = new BasicDBList();
        tags.add("x");
        // The first argument comes back as the script's first line, after "-- ".
        SqlScriptWriter writer = new SqlScriptWriter("Collection: shop > orders", options);
        StringWriter out = new StringWriter();
        writer.start(out);
        writer.writeDocument(DbObjectConverter.toDocument(new BasicDBObject("qty", 3).append("price", 2.5).append("ok", true)
                .append("when", new Date(1000)).append("tags", tags).append("data", new Binary(new byte[] {1, 2}))
                .append("note", "it's \\ here"), null));
        // Only qty, set to null: the assertions expect NULL in all seven columns, so a missing
        // field and a null one come out alike.
        writer.writeDocument(DbObjectConverter.toDocument(new BasicDBObject("qty", null), null));
        writer.close();
        return out.toString();
    }

    @Test
    void mysqlTypesAndLiterals() throws Exception {
        String sql = script(SqlFormat.MYSQL_5_7, true);
        assertTrue(sql.startsWith("-- Collection: shop > orders\n\nDROP TABLE IF EXISTS `orders`;\n\n"), sql);
        assertTrue(sql.contains("CREATE TABLE `orders` (\n\t`id` BIGINT AUTO_INCREMENT PRIMARY KEY,\n\t`qty` INT,\n\t`price` DOUBLE,\n"
                + "\t`ok` BOOLEAN,\n\t`when` DATETIME(3),\n\t`tags` JSON,\n\t`data` LONGBLOB,\n\t`note` LONGTEXT\n);"), sql);
        // Date(1000) is one second after the epoch, written with milliseconds in UTC; the array
        // becomes its JSON text; the bytes 1 and 2 become X'0102'; the quote in it's is doubled,
        // and so is the backslash, since MySQL reads a backslash in a string as an escape.
        assertTrue(sql.contains("INSERT INTO `orders` (`qty`, `price`, `ok`, `when`, `tags`, `data`, `note`)\n"
                + "\tVALUES (3, 2.5, TRUE, '1970-01-01 00:00:01.000', '[ \"x\" ]', X'0102', 'it''s \\\\ here');"), sql);
        assertTrue(sql.contains("VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL);"), sql);
        // Plain MYSQL, unlike MYSQL_5_7, stores arrays as LONGTEXT rather than JSON.
        assertTrue(script(SqlFormat.MYSQL, false).contains("\t`tags` LONGTEXT,"));
        // a name quoted in another dialect's way is quoted as a whole
        SqlExportOptions options = new SqlExportOptions();
        options.sqlFormat = SqlFormat.MYSQL_5_7;
        assertEquals("`[tag]`", new SqlScriptWriter("h", options).identifier("[tag]"));
    }

    @Test
    void otherDialects() throws Exception {
        String mssql = script(SqlFormat.MSSQL, true);
        assertTrue(mssql.contains("IF OBJECT_ID('[orders]', 'U') IS NOT NULL DROP TABLE [orders];"), mssql);
        assertTrue(mssql.contains("[id] BIGINT IDENTITY(1,1) PRIMARY KEY,\n\t[qty] INT,\n\t[price] FLOAT,\n\t[ok] BIT,\n\t[when] DATETIME2,"), mssql);
        // SQL Server prefixes strings with N, writes true as 1 and the bytes as 0x0102, and, like
        // the other dialects here apart from MySQL, keeps the backslash single.
        assertTrue(mssql.contains("VALUES (3, 2.5, 1, '1970-01-01T00:00:01.000', N'[ \"x\" ]', 0x0102, N'it''s \\ here');"), mssql);

        String postgres = script(SqlFormat.POSTGRE_9_2, false);
        assertTrue(postgres.contains("\"price\" DOUBLE PRECISION,\n\t\"ok\" BOOLEAN,\n\t\"when\" TIMESTAMP,\n\t\"tags\" JSON,\n"
                + "\t\"data\" BYTEA,\n\t\"note\" TEXT"), postgres);
        assertTrue(postgres.contains("VALUES (3, 2.5, TRUE, '1970-01-01 00:00:01.000', '[ \"x\" ]', '\\x0102', 'it''s \\ here');"), postgres);

        String oracle = script(SqlFormat.ORACLE, true);
        assertTrue(oracle.contains("EXECUTE IMMEDIATE 'DROP TABLE \"orders\"';"), oracle);
        assertTrue(oracle.contains("\"id\" NUMBER(19) PRIMARY KEY,\n\t\"qty\" NUMBER(10),\n\t\"price\" BINARY_DOUBLE,\n\t\"ok\" NUMBER(1),"), oracle);
        // With the auto key Oracle writes the key value itself, 1 for the first row and 2 for the
        // second; in ORACLE_12C no INSERT starts with 1, so that number is not written there.
        assertTrue(oracle.contains("VALUES (1, 3, 2.5, 1, TIMESTAMP '1970-01-01 00:00:01.000', '[ \"x\" ]', HEXTORAW('0102'), 'it''s \\ here');"), oracle);
        assertTrue(oracle.contains("VALUES (2, NULL,"), oracle);
        assertEquals(-1, script(SqlFormat.ORACLE_12C, true).indexOf("VALUES (1,"));
    }
}
