/*
 * Describes one side of a comparison and keeps the filter and projection non-null: the constructor
 * and both setters turn null into an empty string. toMap and fromMap convert it to and from a map
 * with the keys database, collection, filter and projection. copy returns a separate instance, so
 * changing the filter of the copy leaves the original unchanged.
 */
package t3.compare.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One side of a comparison: a collection, given by database and collection name, with the JSON
 * filter that selects its documents and the JSON projection that selects their fields (both may
 * be empty).
 */
public class Namespace {

    /**
     * The database and collection names are fixed after construction and, unlike the filter and
     * projection, are not normalised, so they may be null.
     */
    private final String databaseName;
    private final String collectionName;
    private String filter;
    private String projection;

    public Namespace(String databaseName, String collectionName, String filter, String projection) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        setFilter(filter);
        setProjection(projection);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        // A null filter is stored as "", so callers can test isEmpty() without checking for null
        // first.
        this.filter = filter == null ? "" : filter;
    }

    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection == null ? "" : projection;
    }

    public Namespace copy() {
        return new Namespace(databaseName, collectionName, filter, projection);
    }

    @Override
    public String toString() {
        // Only the names are shown, for example "shop.orders"; the filter and projection are left
        // out.
        return databaseName + "." + collectionName;
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("database", databaseName);
        map.put("collection", collectionName);
        map.put("filter", filter);
        map.put("projection", projection);
        return map;
    }

    /**
     * A missing "filter" or "projection" key reads as null and becomes "" through the constructor.
     */
    public static Namespace fromMap(Map map) {
        return new Namespace((String) map.get("database"), (String) map.get("collection"), (String) map.get("filter"),
                (String) map.get("projection"));
    }
}
