/*
 * Narrows a database export to its ordinary collections by overriding the listing that
 * DatabaseSource.getSources iterates; export paths and per-collection readers still come from
 * DatabaseSource.
 */
package t3.utils.export.source;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.connman.collections.CollectionType;

public class CollectionsSource extends DatabaseSource {

    public CollectionsSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    /**
     * Appends " > Collections" to the parent's display text, giving connection label > database >
     * Collections.
     */
    public String getSourceString() {
        return getDisplayName() + " > Collections";
    }

    @Override
    public String getTypeString() {
        return "Collections";
    }

    @Override
    public String getDescription() {
        return "All collections from the specified database";
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    protected List listCollections(Connection3 connection) {
        // Keeps catalog entries that are neither views nor reserved names in this database, in the
        // catalog's order.
        return CollectionCatalog.getInstance().listCollections(connection, getDatabaseName()).stream()
                .filter(info -> info.type != CollectionType.VIEW && !Connection3.isReservedCollection(getDatabaseName(), info.name))
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.COLLECTIONS_NODE.name());
        return map;
    }

    /**
     * Only databaseName is read from the map; a missing entry yields a null name.
     */
    public static CollectionsSource fromMap2(UUID connectionId, Map sourceMap) {
        return new CollectionsSource(connectionId, (String) sourceMap.get("databaseName"));
    }
}
