package t3.utils.document;

/**
 * Marks an object that carries one document's data for the export writers; Document2 is one.
 */
public interface DocumentData {
}
