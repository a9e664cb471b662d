package t3.utils.exec;

/**
 * Selects which results of a query of the query service reach its host.
 */
public interface ResultFilter {
}
