/*
 * Pins down the SQL side of migration. It checks the SELECT that each SqlFormat dialect's
 * StatementBuilder writes, and the DataType a Column maps to from its SQL type code, type name and
 * scale. It also checks how TypeConverter turns a cell into a value of a chosen FieldType, and how
 * NameUtils cleans and deduplicates field names. Each check builds its object directly and
 * compares a single output, so the tests share no state.
 */
package t3.sqlnosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

import db.sqlnosql.SqlFormat;
import db.sqlnosql.SqlRuntimeException;
import db.sqlnosql.TypeConverter;
import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.DataType;
import t3.sqlnosql.data.SqlType2;
import t3.sqlnosql.statement.StatementBuilder;
import t3.utils.document.FieldType;
import t3.utils.migration.NameUtils;

/**
 * The rules the SQL migration rests on: the SELECT each dialect writes, the document type a column
 * maps to, the conversion of a cell to the chosen field type, and field names.
 */
class SqlRulesTest {

    @Test
    void eachDialectQuotesNamesAndLimitsRows() {
        StatementBuilder my = SqlFormat.MYSQL.createStatementBuilder();
        // For MySQL only the first namespace part is set, and it qualifies the table. The backtick
        // inside the column name is doubled, and a limit of 5 becomes LIMIT 5.
        my.setNamespace("shop", null);
        assertEquals("SELECT `a``b` FROM `shop`.`t` WHERE `k` = ? LIMIT 5",
                my.buildSelect("t", Collections.singletonList("k"), Collections.singletonList("a`b"), 5).toSqlString());

        StatementBuilder pg = SqlFormat.POSTGRE.createStatementBuilder();
        // With only the second part set, PostgreSQL qualifies the table with it. No columns gives
        // *, no filter columns gives no WHERE, and a limit of -1 writes no limit clause.
        pg.setNamespace(null, "public");
        assertEquals("SELECT * FROM \"public\".\"t\"", pg.buildSelect("t", Collections.emptyList(), Collections.emptyList(), -1).toSqlString());

        StatementBuilder ms = SqlFormat.MSSQL.createStatementBuilder();
        // SQL Server writes both namespace parts and limits rows with TOP n. The closing bracket
        // inside the table name is doubled, and the two filter columns are joined with AND.
        ms.setNamespace("db", "dbo");
        assertEquals("SELECT TOP 1 [x] FROM [db].[dbo].[t]] 1] WHERE [a] = ? AND [b] = ?",
                ms.buildSelect("t] 1", Arrays.asList("a", "b"), Collections.singletonList("x"), 1).toSqlString());

        // Oracle before 12c limits rows with a ROWNUM condition ANDed into the WHERE, while 12c
        // appends FETCH FIRST. With no namespace set, the table is unqualified.
        assertEquals("SELECT \"x\" FROM \"t\" WHERE \"a\" = ? AND ROWNUM <= 3",
                SqlFormat.ORACLE.createStatementBuilder().buildSelect("t", Collections.singletonList("a"), Collections.singletonList("x"), 3).toSqlString());
        assertEquals("SELECT \"x\" FROM \"t\" FETCH FIRST 3 ROWS ONLY",
                SqlFormat.ORACLE_12C.createStatementBuilder().buildSelect("t", Collections.emptyList(), Collections.singletonList("x"), 3).toSqlString());

        // the values are bound, so their number must match the filter columns
        assertThrows(IllegalArgumentException.class,
                () -> my.buildSelect("t", Collections.singletonList("k"), Collections.emptyList(), -1).build(Collections.emptyList()));
        // The space and the dot are not allowed in an identifier, so each becomes an underscore.
        assertEquals("my_table_1", SqlFormat.POSTGRE.createStatementBuilder().formatIdentifier("my table.1"));
    }

    @Test
    void columnsMapToDocumentTypes() {
        // Scale decides for NUMERIC: scale 0 maps to INT64 and scale 2 maps to DOUBLE.
        assertEquals(DataType.INT64, new Column("n", SqlType2.NUMERIC, "numeric", 0).getMappedType());
        assertEquals(DataType.DOUBLE, new Column("n", SqlType2.NUMERIC, "numeric", 2).getMappedType());
        // The type name can decide over the type code: a VARCHAR named JSON maps to JSON, and an
        // OTHER named uuid maps to BYTES.
        assertEquals(DataType.JSON, new Column("j", SqlType2.VARCHAR, "JSON", 0).getMappedType());
        assertEquals(DataType.BYTES, new Column("u", SqlType2.OTHER, "uuid", 0).getMappedType());
        // DATE maps to TIMESTAMP, while TIME and ROWID both stay STRING.
        assertEquals(DataType.TIMESTAMP, new Column("d", SqlType2.DATE, "date", 0).getMappedType());
        assertEquals(DataType.STRING, new Column("t", SqlType2.TIME, "time", 0).getMappedType());
        assertEquals(DataType.STRING, new Column("r", SqlType2.ROWID, "ROWID", 0).getMappedType());
    }

    @Test
    void cellsConvertToTheChosenFieldType() {
        // NUMBER produces a double, so integer 5 gives 5.0. NUMBER_INT parses "12" to an Integer.
        assertEquals(5.0, TypeConverter.forType(FieldType.NUMBER).fromInteger(5));
        assertEquals(12, TypeConverter.forType(FieldType.NUMBER_INT).fromString("12"));
        // The fraction is dropped rather than rounded: 3.9 gives 3, not 4.
        assertEquals(3, TypeConverter.forType(FieldType.NUMBER_INT).fromDouble(3.9));
        // NUMBER_DECIMAL keeps the decimal digits exactly, as a Decimal128.
        assertEquals(new Decimal128(new java.math.BigDecimal("1.25")), TypeConverter.forType(FieldType.NUMBER_DECIMAL).fromString("1.25"));
        // Bytes written as a string come out as Base64: the bytes 1, 2, 3 give AQID.
        assertEquals("AQID", TypeConverter.forType(FieldType.STRING).fromBytes(new byte[]{1, 2, 3}));
        // The NULL type drops whatever value it is given.
        assertEquals(null, TypeConverter.forType(FieldType.NULL).fromString("x"));
        // true becomes the long 1.
        assertEquals(1L, TypeConverter.forType(FieldType.NUMBER_LONG).fromBoolean(true));
        // a type that cannot take the value refuses it, and the row's error handler decides
        assertThrows(SqlRuntimeException.class, () -> TypeConverter.forType(FieldType.NUMBER_INT).fromString("1.5"));
        // A DATE field does not accept this date string either, and throws the same
        // SqlRuntimeException.
        assertThrows(SqlRuntimeException.class, () -> TypeConverter.forType(FieldType.DATE).fromString("2020-01-01"));
    }

    @Test
    void fieldNamesAreMadeValidAndUnique() {
        // Leading dollar signs are removed and the dot becomes an underscore.
        assertEquals("a_b", NameUtils.sanitize("$$a.b"));
        // a and a_1 are both taken, so the next free suffix is 2.
        assertEquals("a_2", NameUtils.makeUnique("a", Arrays.asList("a", "a_1")));
        // A dot in the name means it must be sanitized, and a plain name needs nothing.
        assertEquals(true, NameUtils.needsSanitizing("x.y"));
        assertEquals(false, NameUtils.needsSanitizing("xy"));
    }
}
