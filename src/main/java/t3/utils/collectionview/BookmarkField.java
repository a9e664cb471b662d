/*
 * Lists the key names a Bookmark uses both to read its fields from a document and to write them
 * into its map.
 */
package t3.utils.collectionview;

enum BookmarkField {

    QUERY("query"),

    PROJECTION("projection"),

    SORT("sort"),

    LIMIT("limit"),

    SKIP("skip"),

    NAME("name"),

    TIMESTAMP("timestamp");

    private final String fieldValue;

    BookmarkField(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    String getFieldValue() {
        return fieldValue;
    }
}
