/*
 * Read-only number of documents that a validation counted.
 */
package t3.utils.tools.dump;

public interface ValidationResult {
    int getDocumentCount();
}
