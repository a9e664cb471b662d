/*
 * Describes a find query on one collection (filter, projection, sort, skip and limit) as an export
 * source that can be saved and rebuilt. The stored strings feed two paths: MongoScriptWriter
 * renders a shell-style script for display, while buildFindQuery assembles a CollectionQuery. That
 * query is either turned into JSON for the dump query file or handed to a ConnectionSchemaSource
 * for reading. getSources and getSchema both build the query from the copier's Mongo connection
 * and then detach the copier. toMap and fromMap round-trip the same seven keys, and the connection
 * id is supplied separately.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.MongoScriptWriter;
import app.utils.NameTemplate;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.Connection3;
import t3.utils.query.model.CollectionQuery;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;

public class FindQuerySource extends SerializableSingleExportSource {
    private String query;
    private String projection;
    private String sort;
    /**
     * Passed as is to CollectionQuery.setSkip, and stored as an Integer by toMap.
     */
    private int skip;
    /**
     * Passed as is to CollectionQuery.setLimit, and stored as an Integer by toMap.
     */
    private int limit;

    public FindQuerySource(UUID connectionId, String databaseName, String collectionName, String query, String projection, String sort, int skip, int limit) {
        super(connectionId, databaseName, collectionName);
        this.query = query;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public boolean isAggregationQuery() {
        return true;
    }

    @Override
    public String getQueryString() {
        // Renders a shell-style find script from the stored parts, and getDisplayName builds on
        // this text.
        return MongoScriptWriter.buildFindScript(collectionName, getQuery(), getProjection(), getSort(), getSkip(), getLimit());
    }

    @Override
    public String getRawQueryString() throws Exception {
        // Builds the query with a null connection, since only its JSON text is needed.
        // buildFormatOptions writes this string to a temporary query file.
        return buildFindQuery(null).toJson();
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public String getQuery() {
        return query;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String getDisplayName() {
        // Flattens the script to one line by removing newlines and runs of tabs, so
        // "find(\n\t\t{})" becomes "find({})".
        return getQueryString()
                .replace("\n", "")
                .replaceAll("(\t)+", "");
    }

    @Override
    public String getSourceString() {
        // Adds a fixed suffix to the inherited "label > database > collection" string.
        return super.getSourceString() + " > Find query";
    }

    @Override
    public String getTypeString() {
        return "Find Query";
    }

    @Override
    public String getDescription() {
        return "Result of the specified find query";
    }

    @Override
    public Path getExportPath(String format) {
        // Each name passes through NameTemplate for the given format before it becomes a path
        // segment, which gives connection/database/collection/find_query.
        Path connName = Paths.get(NameTemplate.apply(getConnection().getName(), format));
        Path dbName = Paths.get(NameTemplate.apply(databaseName, format));
        Path collName = Paths.get(NameTemplate.apply(collectionName, format));
        return Paths.get(connName.toString(),
                dbName.toString(),
                collName.toString(),
                "find_query"
        );
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    private ResultCursor createSchemaSource(Connection3 connection, boolean chooseFields, boolean readDatatypes, CollectionQuery collectionQuery) {
        return new ConnectionSchemaSource(connection, collectionQuery, chooseFields, readDatatypes);
    }

    private CollectionQuery buildFindQuery(Connection3 connection) throws Exception {
        // Applies the stored parts to a new query for this namespace in the order query with
        // projection, skip, sort, limit. The connection may be null when only the JSON form is
        // used.
        CollectionQuery collectionQuery = CollectionQuery.forConnection(connection, getDatabaseName(), getCollectionName());

        // add query
        collectionQuery.setQuery(query, projection);

        // add skip
        collectionQuery.setSkip(skip);

        // add sort
        collectionQuery.setSort(sort);

        // add limit
        collectionQuery.setLimit(limit);
        return collectionQuery;
    }

    @Override
    public List getSources(CollectionCopier copier, boolean chooseFields, boolean readDatatypes, String format) throws Exception {
        // The query is built from the copier's Mongo connection before the copier is detached. The
        // single pair returned has an empty name and a schema source that reads through the
        // copier.
        CollectionQuery cq = buildFindQuery(copier.getMongoConnection());
        copier.detach();
        return Collections.singletonList(
                new Pair<>(
                        "",
                        new ConnectionSchemaSource(copier, cq, chooseFields, readDatatypes)
                )
        );
    }

    @Override
    public ResultCursor getSchema() {
        // Returns null if opening the copier, building the query or creating the schema source
        // throws. The error is logged rather than passed to the caller.
        ResultCursor schemaSource = null;
        try {
            // Opens a copier on the connection that the ConnectionManager2 singleton holds for
            // this source's id.
            CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), ConnectionManager2.getInstance().getConnection(getConnectionId()));
            Connection3 connection = copier.getMongoConnection();
            // Both field choice and datatype reading are enabled for this schema.
            schemaSource = createSchemaSource(connection, true, true, buildFindQuery(connection));
            copier.detach();
        } catch (Exception e) {
            Logger.error(e, "Failed to read schema");
        }
        return schemaSource;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.FIND_QUERY.name());

        map.put("query", query);
        map.put("projection", projection);
        map.put("sort", sort);
        map.put("skip", skip);
        map.put("limit", limit);
        return map;
    }

    public static FindQuerySource fromMap(UUID connectionId, Map map) {
        String databaseName = (String) map.get("databaseName");
        String collectionName = (String) map.get("collectionName");
        String query = (String) map.get("query");
        String projection = (String) map.get("projection");
        String sort = (String) map.get("sort");
        // Casting to Integer and then unboxing means a map without a skip or limit key throws
        // NullPointerException.
        int skip = (Integer) map.get("skip");
        int limit = (Integer) map.get("limit");
        return new FindQuerySource(connectionId, databaseName, collectionName, query, projection, sort, skip, limit);
    }

    @Override
    public boolean equals(Object o) {
        // Two find sources are equal only when the connection, database and collection match
        // (checked by super.equals) and all five query parts match. hashCode uses the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FindQuerySource that = (FindQuerySource) o;
        return skip == that.skip
                && limit == that.limit
                && Objects.equals(query, that.query)
                && Objects.equals(projection, that.projection)
                && Objects.equals(sort, that.sort);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), query, projection, sort, skip, limit);
    }
}
