package t3.sqlnosql.statement;

import db.sqlnosql.SqlFormat;

/**
 * SQL for SQL Server and Sybase: identifiers in square brackets, TOP for the row limit.
 */
public class MsSqlStatementBuilder extends StatementBuilder {

    public MsSqlStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String escapeIdentifier(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    @Override
    protected int maxIdentifierLength() {
        return format.isSybase() ? 30 : 128;
    }

    @Override
    protected String writeSelect(String columns, String from, String where, int limit) {
        return "SELECT " + (limit > 0 ? "TOP " + limit + " " : "") + columns + " FROM " + from
                + (where.isEmpty() ? "" : " WHERE " + where);
    }
}
