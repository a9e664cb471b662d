/*
 * A named catalog, tied to the database connection that listed it.
 */
package t3.sqlnosql.jdbc;

public class JdbcCatalog {
    private final String name;
    final JdbcDatabase database;

    JdbcCatalog(JdbcDatabase database, String name) {
        this.database = database;
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
