package t3.utils.exec;

/**
 * The view that a query or script of the query service runs for and reports to.
 */
public interface QueryHost {
}
