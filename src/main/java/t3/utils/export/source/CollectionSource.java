/*
 * Exports one whole collection, identified by connection id, database name and collection name.
 * getSources returns one unnamed cursor over the collection for an export, while getSchema opens
 * its own copier on the stored connection and reads a schema sample sorted on _id. toMap adds the
 * type to the parent's map, and fromMap rebuilds the source from the names stored in it.
 */
package t3.utils.export.source;

import com.mongodb.BasicDBObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.NameTemplate;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionException;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.query.model.CollectionQuery;
import t3.utils.settings.AppSettings;

public class CollectionSource extends SerializableSingleExportSource {

    public CollectionSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId, databaseName, collectionName);
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public String getDisplayName() {
        // Display text and source text are the same string for a single collection.
        return getSourceString();
    }

    @Override
    public String getTypeString() {
        return "Collection";
    }

    @Override
    public String getDescription() {
        return "Single collection";
    }

    @Override
    public Path getExportPath(String template) {
        // Nests output as connection, database and collection segments, each formatted with the
        // template.
        return Paths.get(
                NameTemplate.formatPathSegment(getConnection().getName(), template),
                NameTemplate.formatPathSegment(databaseName, template),
                NameTemplate.formatPathSegment(collectionName, template)
        );
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    private ResultCursor createSchemaReader(CollectionCopier collectionCopier, boolean schemaScan, boolean flatExportFormat, CollectionQuery query) {
        return new ConnectionSchemaSource(collectionCopier, query, schemaScan, flatExportFormat);
    }

    /**
     * Called only from getSchema; getSources builds the same query inline from the copier's
     * connection.
     */
    private CollectionQuery buildCollectionQuery(Connection3 connection) {
        return CollectionQuery.create(connection, getDatabaseName(), getCollectionName());
    }

    @Override
    public List getSources(CollectionCopier collectionCopier, boolean schemaScan, boolean flatExportFormat, String exportSeparator) throws ConnectionException {
        // The query takes the copier's connection before the copier is detached; the copier itself
        // is still handed to the reader afterwards.
        CollectionQuery query = CollectionQuery.create(collectionCopier.getConnection(), getDatabaseName(), getCollectionName());
        collectionCopier.detach();
        // Wraps the one cursor in a single-element list with an empty name, the same
        // list-of-named-cursors shape that DatabaseSource fills with one entry per collection.
        return Collections.singletonList(new Pair<>("", createSchemaReader(collectionCopier, schemaScan, flatExportFormat, query)));
    }

    /**
     * Case-sensitive match on all three identifiers; a null argument simply yields false.
     */
    public boolean matches(UUID connectionId, String databaseName, String collectionName) {
        return this.getConnectionId().equals(connectionId) &&
                this.getDatabaseName().equals(databaseName) &&
                this.getCollectionName().equals(collectionName);
    }

    @Override
    public ResultCursor getSchema() {
        // Remains null when finding the connection or building the reader throws; the failure is
        // only logged.
        ResultCursor documentReader = null;

        try {
            final CollectionCopier collectionCopier = new CollectionCopier(ConnectionManager2.getInstance(), ConnectionManager2.getInstance().findConnection(getConnectionId()));
            // Reads with schemaScan and flat format both on, sorted on _id using the value from
            // the application's sort settings.
            documentReader = createSchemaReader(
                collectionCopier, true, true,
                buildCollectionQuery(collectionCopier.getConnection())
                    .withSort(new BasicDBObject(
                        "_id",
                        AppSettings.getInstance()
                            .getSortSettings().getSort())
                    )
            );
            collectionCopier.detach();
        } catch (Exception e) {
            Logger.error(e, "Failed to read schema");
        }
        return documentReader;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.COLLECTION.name());
        return map;
    }

    public static CollectionSource fromMap(UUID connectionId, Map sourceMap) {
        // A missing key gives a null name, because the map values are cast without checks.
        String databaseName = (String) sourceMap.get("databaseName");
        String collectionName = (String) sourceMap.get("collectionName");
        return new CollectionSource(connectionId, databaseName, collectionName);
    }
}
