/*
 * Export source for a whole server. getSources walks every database name on the copier's Mongo
 * connection and every collection the catalog lists for it, making one schema source per
 * collection. Each output is named connection/database/collection, and every part passes through
 * NameTemplate for the given format. Only the connection id is saved, so fromMap ignores the map.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.NameTemplate;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.query.model.CollectionQuery;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;

public class ServerSource extends ConnectionScopedSource {
    public ServerSource(UUID connectionId) {
        super(connectionId);
    }

    @Override
    public String getDisplayName() {
        return getConnection().getLabel();
    }

    @Override
    public String getSourceString() {
        return getDisplayName();
    }

    @Override
    public String getTypeString() {
        return "Server";
    }

    @Override
    public String getDescription() {
        return "All databases from the specified server";
    }

    @Override
    public Path getExportPath(String format) {
        // Single-segment path made from the templated connection name.
        Path connName = Paths.get(NameTemplate.apply(getConnection().getName(), format));
        return Paths.get(connName.toString());
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    public List<Pair<String, ResultCursor>> getSources(CollectionCopier copier, boolean choose, boolean datatypes, String format) throws ConnectionException {
        List<Pair<String, ResultCursor>> sources =  new ArrayList<>();
        // No filter is applied here, so views and system collections that the catalog lists are
        // included as well.
        for (Pair<String, CollectionInfo> info: listDatabaseCollections(copier.getMongoConnection())) {
            // Built from the database and collection names alone.
            CollectionQuery cq = CollectionQuery.forNamespace(info.getFirst(), info.getSecond().name);
            // Paths.get joins the parts with the platform separator, so names that NameTemplate
            // leaves unchanged give prod/shop/orders.
            sources.add(
                    new Pair<>(
                            Paths.get(
                                    NameTemplate.apply(getConnection().getName(), format),
                                    NameTemplate.apply(info.getFirst(), format),
                                    NameTemplate.apply(info.getSecond().name, format)
                            ).toString(),
                            new ConnectionSchemaSource(copier, cq, choose, datatypes)
                    )
            );
        }
        // Detached once, after every collection has been listed and wrapped.
        copier.detach();
        return sources;
    }

    private List<Pair<String, CollectionInfo>> listDatabaseCollections(Connection3 connection) {
        List<Pair<String, CollectionInfo>> infos = new ArrayList<>();
        // A server with no databases gives an empty list, and getSources then returns no sources.
        for (String db : connection.getDatabaseNames()) {
            for (CollectionInfo info : CollectionCatalog.getInstance().listCollections(connection, db)) {
                infos.add(new Pair<>(db, info));
            }
        }

        return infos;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.SERVER.name());
        return map;
    }

    public static ServerSource fromMap(UUID connectionId, Map map) {
        // The map is unused because a server source needs only the connection id.
        return new ServerSource(connectionId);
    }
}
