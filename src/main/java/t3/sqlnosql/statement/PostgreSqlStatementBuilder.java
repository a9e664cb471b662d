/*
 * Gives PostgreSQL quoting and its 63-character identifier limit; the LIMIT clause comes from the
 * base SELECT.
 */
package t3.sqlnosql.statement;

import db.sqlnosql.SqlFormat;

/**
 * SQL for PostgreSQL: identifiers in double quotes, LIMIT.
 */
public class PostgreSqlStatementBuilder extends StatementBuilder {

    public PostgreSqlStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String escapeIdentifier(String name) {
        // Embedded quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    protected int maxIdentifierLength() {
        return 63;
    }
}
