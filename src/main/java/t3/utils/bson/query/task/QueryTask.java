package t3.utils.bson.query.task;

/**
 * A query that runs in the background and reports to a QueryListener.
 */
public interface QueryTask {
}
