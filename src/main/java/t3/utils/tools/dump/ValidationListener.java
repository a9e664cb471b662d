/*
 * Receives the outcome of a ValidationTask run along with the document count.
 */
package t3.utils.tools.dump;

public interface ValidationListener {
    void onComplete(ValidationResult result);

    void onCancel(ValidationResult result);

    void onError(ValidationResult result, Throwable ex);
}
