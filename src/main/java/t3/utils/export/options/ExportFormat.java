package t3.utils.export.options;

/**
 * The kinds of export unit the user can choose, in the order the format page lists them, each with
 * its title and a line that explains it. Saved by name with each unit.
 */
public enum ExportFormat {
    JSON("JSON", "Export documents as JSON, in mongo shell or mongoexport style, to a file or the clipboard"),
    CSV("CSV", "Export the chosen fields as comma-separated values, to a file or the clipboard"),
    SQL("SQL", "Export documents as an SQL script that creates a table and inserts one row per document"),
    MONGODUMP("BSON - mongodump", "Dump collections with mongodump, to a BSON folder or archive"),
    COLLECTION("Another collection", "Copy documents into another collection, on this or another connection");

    private final String descriptionTitle;
    private final String descriptionExtra;

    ExportFormat(String descriptionTitle, String descriptionExtra) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }
}
