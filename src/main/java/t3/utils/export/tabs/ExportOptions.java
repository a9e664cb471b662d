/*
 * Holds the settings for how an export is written. Five static factories fix the format, and each
 * fills only the fields that format uses, leaving the rest null. The SQL format and the target
 * collection can be replaced later through their setters, but the format and the item lists
 * cannot.
 */
package t3.utils.export.tabs;

import java.util.List;

import db.sqlnosql.SqlFormat;
import t3.utils.export.options.ExportFormat;
import t3.utils.export.target.CollectionRef;

public class ExportOptions {

    private ExportFormat type;

    /**
     * Item list used by CSV exports, and null for every other format.
     */
    private List items;

    /**
     * Item list used only by SQL exports, and null otherwise.
     */
    private List sqlItems;

    private SqlFormat sqlFormat;

    /**
     * Target collection, which is set only by createCollection or setCollection.
     */
    private CollectionRef collection;

    public static ExportOptions createCsv(List items) {
        return new ExportOptions(ExportFormat.CSV, items, null, null, null);
    }

    public static ExportOptions createSql(SqlFormat sqlFormat, List sqlItems) {
        // The private constructor takes sqlFormat before sqlItems, which is the reverse of this
        // factory's parameter order, so keep the arguments aligned when editing.
        return new ExportOptions(ExportFormat.SQL, null, sqlFormat, sqlItems, null);
    }

    public static ExportOptions createCollection(CollectionRef collection) {
        return new ExportOptions(ExportFormat.COLLECTION, null, null, null, collection);
    }

    public static ExportOptions createJson() {
        return new ExportOptions(ExportFormat.JSON);
    }

    public static ExportOptions createMongoDump() {
        return new ExportOptions(ExportFormat.MONGODUMP);
    }

    /**
     * Leaves every field except type null. JSON and mongodump exports are built this way because
     * they carry no further settings.
     */
    private ExportOptions(ExportFormat type) {
        this.type = type;
    }

    private ExportOptions(ExportFormat type, List items, SqlFormat sqlFormat, List sqlItems,
                          CollectionRef collection) {
        this(type);
        this.items = items;
        this.sqlFormat = sqlFormat;
        this.sqlItems = sqlItems;
        this.collection = collection;
    }

    public ExportFormat getType() {
        return type;
    }

    public List getItems() {
        return items;
    }

    public List getSqlItems() {
        return sqlItems;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public CollectionRef getCollection() {
        return collection;
    }

    public void setCollection(CollectionRef collection) {
        this.collection = collection;
    }
}
