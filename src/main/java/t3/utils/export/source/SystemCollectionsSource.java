/*
 * Export source for the system collections of one database. It reuses DatabaseSource and narrows
 * its collection listing to non-view collections that Connection3 marks as system for this
 * database and whose names do not map to a GridFS bucket. The VIEWS_NODE-style tag here is
 * SYSTEM_COLLECTIONS_NODE, which deserialize routes back to fromMap.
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

public class SystemCollectionsSource extends DatabaseSource {
    public SystemCollectionsSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getSourceString() {
        // The display name is inherited, and the suffix tells this node apart from the Views and
        // GridFS nodes of the same database.
        return getDisplayName() + " > System Collections";
    }

    @Override
    public String getTypeString() {
        return "System Collections";
    }

    @Override
    public String getDescription() {
        return "All System collections from the specified database";
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    protected List<CollectionInfo> listCollections(Connection3 connection) {

        // The system test here is the inverse of the one in GridFsBucketsSource, so no collection
        // appears in both nodes.
        return CollectionCatalog.getInstance()
                .listCollections(connection, getDatabaseName()).stream()
                .filter(ci -> ci.type != CollectionType.VIEW)
                .filter(ci -> Connection3.isSystemCollection(getDatabaseName(), ci.name))
                .filter(ci -> Connection3.gridFsBucketOf(ci.name) == null)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.SYSTEM_COLLECTIONS_NODE.name());
        return map;
    }

    public static SystemCollectionsSource fromMap(UUID connectionId, Map map) {
        // Only the database name is restored, and the connection id comes from the caller.
        String databaseName = (String) map.get("databaseName");
        return new SystemCollectionsSource(connectionId, databaseName);
    }
}
