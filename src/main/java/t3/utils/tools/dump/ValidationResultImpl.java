package t3.utils.tools.dump;

/**
 * ValidationTask fills in documentCount before calling the listener.
 */
class ValidationResultImpl implements ValidationResult {
    int documentCount = 0;

    @Override
    public int getDocumentCount() {
        return documentCount;
    }
}
