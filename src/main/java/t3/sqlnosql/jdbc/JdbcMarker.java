/*
 * Empty package-private class with no members or behavior.
 */
package t3.sqlnosql.jdbc;

class JdbcMarker {
}
