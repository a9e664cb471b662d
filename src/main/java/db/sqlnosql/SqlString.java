package db.sqlnosql;

/**
 * A piece of SQL that can be run as it is.
 */
@FunctionalInterface
public interface SqlString {
    String toSqlString();
}
