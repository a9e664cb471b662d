package t3.utils.exec;

/**
 * A script that the query service runs against a collection for a host.
 */
public interface ScriptOperation {
}
