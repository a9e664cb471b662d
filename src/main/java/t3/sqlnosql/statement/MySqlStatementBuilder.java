package t3.sqlnosql.statement;

import db.sqlnosql.SqlFormat;

/**
 * SQL for MySQL and MariaDB: identifiers in backticks, LIMIT.
 */
public class MySqlStatementBuilder extends StatementBuilder {

    public MySqlStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String escapeIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    @Override
    protected int maxIdentifierLength() {
        return 64;
    }
}
