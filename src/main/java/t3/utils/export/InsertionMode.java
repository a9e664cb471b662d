package t3.utils.export;

/**
 * What a copy or import into a collection does with the target collection and with documents whose
 * _id is already there.
 */
public enum InsertionMode {
    OVERWRITE_EXISTING("Insert and overwrite existing documents with the same _id"),
    DROP_EXISTING_COLLECTION("Drop the target collection first, then insert"),
    ABORT("Insert and abort on the first document with an existing _id"),
    SKIP("Insert and skip documents with an existing _id"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert, with a new _id for documents whose _id exists"),
    ALWAYS_INSERT_WITH_NEW_ID("Insert all documents with a new _id");

    private final String longDescription;

    InsertionMode(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }
}
