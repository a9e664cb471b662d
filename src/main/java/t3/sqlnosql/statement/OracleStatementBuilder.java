/*
 * Produces Oracle SQL by overriding the base builder's quoting, identifier length and SELECT text.
 * The row-limit form is chosen from the SqlFormat passed in.
 */
package t3.sqlnosql.statement;

import db.sqlnosql.SqlFormat;

/**
 * SQL for Oracle: identifiers in double quotes; the row limit is FETCH FIRST from 12c on, a ROWNUM
 * condition before.
 */
public class OracleStatementBuilder extends StatementBuilder {

    public OracleStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String escapeIdentifier(String name) {
        // Embedded double quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    protected int maxIdentifierLength() {
        // Only ORACLE_12C gets 128; every other format is held to 30.
        return format == SqlFormat.ORACLE_12C ? 128 : 30;
    }

    @Override
    protected String writeSelect(String columns, String from, String where, int limit) {
        String select = "SELECT " + columns + " FROM " + from;
        // A limit of zero or less means no row limit.
        if (limit <= 0) {
            return select + (where.isEmpty() ? "" : " WHERE " + where);
        }
        if (format == SqlFormat.ORACLE_12C) {
            return select + (where.isEmpty() ? "" : " WHERE " + where) + " FETCH FIRST " + limit + " ROWS ONLY";
        }
        // Before 12c the limit is a ROWNUM condition in the WHERE clause: with where x = ? and
        // limit 10 this gives WHERE x = ? AND ROWNUM <= 10.
        return select + " WHERE " + (where.isEmpty() ? "" : where + " AND ") + "ROWNUM <= " + limit;
    }
}
