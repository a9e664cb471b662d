/*
 * Exports every collection that listCollections returns for one database, each to its own sub
 * path. getSources walks that listing, builds a query per collection, pairs its reader with a
 * connection / database / collection sub path, then detaches the shared copier once all readers
 * are made. Subclasses such as CollectionsSource narrow the export by overriding listCollections
 * and the descriptive strings.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.NameTemplate;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.query.model.CollectionQuery;

public class DatabaseSource extends ConnectionScopedSource {

    private String databaseName;

    public DatabaseSource(UUID connectionId, String databaseName) {
        super(connectionId);
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getDisplayName() {
        // Example: label "local" and database "shop" give "local > shop".
        return getConnection().getLabel() + " > " + getDatabaseName();
    }

    public String getSourceString() {
        return getDisplayName();
    }
    @Override
    public String getTypeString() {
        return "Database";
    }

    @Override
    public String getDescription() {
        return "All collections, views, GridFS buckets and System collections from the specified database";
    }

    /**
     * Export root for the database: connection and database segments, each formatted with the
     * template.
     */
    @Override
    public Path getExportPath(String template) {
        return Paths.get(
                NameTemplate.formatPathSegment(getConnection().getName(), template),
                NameTemplate.formatPathSegment(databaseName, template)
        );
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    public List getSources(CollectionCopier collectionCopier, boolean schemaScan, boolean flatExportFormat, String exportSeparator) throws ConnectionException {

        // Holds one (sub path, reader) pair per listed collection, in listing order; an empty
        // listing returns an empty list, and the copier is still detached.
        List result = new ArrayList<>();

        Connection3 connection = collectionCopier.getConnection();
        for (CollectionInfo collectionInfo : (List<CollectionInfo>) listCollections(connection)) {
            CollectionQuery query = CollectionQuery.create(connection, getDatabaseName(), collectionInfo.name);
            result.add(
                    new Pair<>(
                            Paths.get(
                                    NameTemplate.formatPathSegment(getConnection().getName(), exportSeparator),
                                    NameTemplate.formatPathSegment(databaseName, exportSeparator),
                                    NameTemplate.formatPathSegment(collectionInfo.name, exportSeparator)
                            ).toString(),
                            new ConnectionSchemaSource(collectionCopier, query, schemaScan, flatExportFormat)
                    )
            );
        }

        // Detach comes after the loop, once every query has been created from the copier's
        // connection.
        collectionCopier.detach();

        return result;
    }

    protected List listCollections(Connection3 connection) {
        // Default listing: everything the catalog returns for this database, with no filtering.
        return CollectionCatalog.getInstance().listCollections(connection, getDatabaseName());
    }

    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.DATABASE.name());
        // Subclasses such as CollectionsSource call this and then overwrite the type key with
        // their own.
        map.put("databaseName", databaseName);
        return map;
    }

    public static DatabaseSource fromMap(UUID connectionId, Map sourceMap) {
        return new DatabaseSource(connectionId, (String)sourceMap.get("databaseName"));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        DatabaseSource that = (DatabaseSource) other;
        // getClass() keeps a DatabaseSource from equalling a CollectionsSource with the same
        // fields; names are compared null-safely.
        return Objects.equals(databaseName, that.databaseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), databaseName);
    }
}
