/*
 * Export source for the GridFS buckets of one database. It builds on DatabaseSource and replaces
 * the collection listing with a filter that keeps only non-view, non-system collections whose
 * names Connection3.gridFsBucketOf maps to a bucket.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;

public class GridFsBucketsSource extends DatabaseSource {
    public GridFsBucketsSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    /**
     * @return connection [server] + " > " + databaseName
     */
    @Override
    public String getDisplayName() {
        return getConnection().toString()
                + " > "
                + getDatabaseName();
    }

    @Override
    public String getSourceString() {
        // Adds a fixed label to the display name, giving "server > database > GridFS Buckets".
        return getDisplayName() + " > GridFS Buckets";
    }

    @Override
    public String getTypeString() {
        return "GridFS Buckets";
    }

    @Override
    public String getDescription() {
        return "All GridFS buckets from the specified database";
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    protected List<CollectionInfo> listCollections(Connection3 connection) {
        // The filters run in order: drop views, drop names that Connection3 marks as system for
        // this database, then keep only names for which gridFsBucketOf returns a non-null value.
        return CollectionCatalog.getInstance()
                .listCollections(connection, getDatabaseName()).stream()
                .filter(ci -> ci.type != CollectionType.VIEW)
                .filter(ci -> !Connection3.isSystemCollection(getDatabaseName(), ci.name))
                .filter(ci -> Connection3.gridFsBucketOf(ci.name) != null)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Replaces the type tag so that deserialize sends GRID_FS_NODE maps back to fromMap here.
        map.put("type", SourceType.GRID_FS_NODE.name());
        return map;
    }

    public static GridFsBucketsSource fromMap(UUID connectionId, Map map) {
        // Only the database name is read back, and the connection id comes from the caller.
        String databaseName = (String) map.get("databaseName");
        return new GridFsBucketsSource(connectionId, databaseName);
    }
}
