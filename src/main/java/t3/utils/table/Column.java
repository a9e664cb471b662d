package t3.utils.table;

/**
 * A column of a table of this package.
 */
public interface Column {
}
