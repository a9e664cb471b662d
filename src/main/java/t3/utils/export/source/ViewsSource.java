/*
 * Export source for the views of one database. It extends DatabaseSource and lists only catalog
 * entries of type VIEW. toMap adds the VIEWS_NODE tag, and fromMap restores the database name with
 * the caller's connection id.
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

public class ViewsSource extends DatabaseSource {
    public ViewsSource(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getSourceString() {
        // Given the display name "prod > shop", this gives "prod > shop > Views".
        return getDisplayName() + " > Views";
    }

    @Override
    public String getTypeString() {
        return "Views";
    }

    @Override
    public String getDescription() {
        return "All views from the specified database";
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    protected List<CollectionInfo> listCollections(Connection3 connection) {
        // Keeps every VIEW entry without any system-name or GridFS check, which is the inverse of
        // the first filter in the GridFS and system sources.
        return CollectionCatalog.getInstance()
                .listCollections(connection, getDatabaseName()).stream()
                .filter(ci -> ci.type == CollectionType.VIEW)
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        // Replaces the type tag so that deserialize sends these maps to ViewsSource.fromMap.
        map.put("type", SourceType.VIEWS_NODE.name());
        return map;
    }

    public static ViewsSource fromMap(UUID connectionId, Map map) {
        String databaseName = (String) map.get("databaseName");
        return new ViewsSource(connectionId, databaseName);
    }
}
