/*
 * Pairs a schema name with the JdbcDatabase it came from.
 */
package t3.sqlnosql.jdbc;

public class Schema {
    private final String schema;
    final JdbcDatabase database;

    Schema(JdbcDatabase database, String schema) {
        this.database = database;
        this.schema = schema;
    }

    public String getName() {
        return schema;
    }
}
