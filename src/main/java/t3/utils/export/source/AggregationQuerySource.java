/*
 * Exports the result of a MongoDB aggregation pipeline run against one collection. The stage list
 * and options are kept as given, rendered to script text for display and saving, and rebuilt into
 * an AggregateQuery whenever a cursor is needed, either for an export through getSources or for a
 * schema sample through getSchema. The saved map stores the script text and fromMap parses it
 * back, so a round trip depends on the script writer and parser agreeing.
 */
package t3.utils.export.source;

import com.mongodb.AggregationOptions;
import com.mongodb.BasicDBObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.dataman.aggregation.AggregationScript;
import app.utils.NameTemplate;
import app.utils.MongoScriptWriter;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection3;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.query.model.AggregateQuery;

public class AggregationQuerySource extends SerializableSingleExportSource implements SchemaProvider {
    /**
     * Elements are treated as BasicDBObject instances whose keys are stage operators; buildQuery
     * casts them that way.
     */
    private List queryStages;
    private AggregationOptions aggregationOptions;

    public AggregationQuerySource(AggregateQuery query) {
        // Only the connection's id is kept, so the source resolves its connection again by id when
        // needed.
        this(query.getConnection().getId(), query.getDatabaseName(), query.getCollectionName(), query.getQueryStages(), query.getAggregationOptions());
    }

    public AggregationQuerySource(UUID connectionId, String databaseName, String collectionName, List queryStages, AggregationOptions aggregationOptions) {
        super(connectionId, databaseName, collectionName);
        // An empty pipeline becomes a single $match with an empty filter, which matches every
        // document, so stages [] turn into [{$match: {}}] and export the whole collection; a null
        // list throws here.
        if (!queryStages.isEmpty()) {
            this.queryStages = queryStages;
        } else {
            this.queryStages = new ArrayList<>();
            this.queryStages.add(new BasicDBObject("$match", new BasicDBObject()));
        }
        this.aggregationOptions = aggregationOptions;
    }

    public boolean isAggregationQuery() {
        return true;
    }

    public String getQueryString() {
        return MongoScriptWriter.buildAggregateScript(collectionName, queryStages, aggregationOptions);
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public List getQueryStages() {
        return queryStages;
    }

    public AggregationOptions getAggregationOptions() {
        return aggregationOptions;
    }

    @Override
    public String getDisplayName() {
        // Flattens the script onto one line: newlines are removed and each run of tabs becomes one
        // space, so "a\n\t\tb" gives "a b".
        return getQueryString().replace("\n", "").replaceAll("(\t)+", " ");
    }

    @Override
    public String getSourceString() {
        return super.getSourceString() + " > Aggregation query";
    }

    @Override
    public String getTypeString() {
        return "Aggregation Query";
    }

    @Override
    public String getDescription() {
        return "Result of the specified aggregation query";
    }

    /**
     * Places output under connection, database and collection segments, each formatted with the
     * template, ending in the fixed segment aggregation_query.
     */
    @Override
    public Path getExportPath(String template) {
        return Paths.get(
                NameTemplate.formatPathSegment(getConnection().getName(), template),
                NameTemplate.formatPathSegment(databaseName, template),
                NameTemplate.formatPathSegment(collectionName, template),
                "aggregation_query"
        );
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    /**
     * Each key of each stage object becomes its own stage in key order, so a stage object holding
     * two operators is split into two consecutive stages.
     */
    private AggregateQuery buildQuery() {
        AggregateQuery query = AggregateQuery.create(getDatabaseName(), getCollectionName());
        for (BasicDBObject object : (List<BasicDBObject>) queryStages) {
            for (String key : object.keySet()) {
                query.addStage(key, object.get(key));
            }
        }
        query.setAggregationOptions(aggregationOptions);
        return query;
    }

    private ResultCursor createSchemaReader(Connection3 connection, boolean sampleOnly, boolean flatFormat, t3.utils.query.model.CollectionSource query) {
        return new ConnectionSchemaSource(connection, query, sampleOnly, flatFormat);
    }

    @Override
    public List getSources(CollectionCopier collectionCopier, boolean sampleOnly, boolean flatFormat, String exportSeparator) {
        AggregateQuery query = buildQuery();
        // Returns one pair with an empty name; sampleOnly and flatFormat go straight to
        // ConnectionSchemaSource, and exportSeparator is not used.
        return Collections.singletonList(new Pair<>("", new ConnectionSchemaSource(collectionCopier, query, sampleOnly, flatFormat)));
    }

    @Override
    public ResultCursor getSchema() {
        // Stays null if the connection lookup or reader creation throws; the error is logged, not
        // rethrown, so callers must handle null.
        ResultCursor documentReader = null;

        try {
            final CollectionCopier collectionCopier = new CollectionCopier(ConnectionManager2.getInstance(), ConnectionManager2.getInstance().findConnection(getConnectionId()));
            documentReader = createSchemaReader(
                collectionCopier.getConnection(), true, true,
                buildQuery()
            );
            collectionCopier.detach();
        } catch (Exception e) {
            Logger.error(e, "Failed to read schema");
        }
        return documentReader;
    }

    public Map toMap() {
        Map map = super.toMap();
        map.put("type", SourceType.AGGREGATION_QUERY.name());
        // Stores the pipeline as script text rather than stage objects; fromMap parses it back
        // into stages and options.
        map.put("aggregationQuery", getQueryString());
        return map;
    }

    public static AggregationQuerySource fromMap(UUID connectionId, Map sourceMap) {
        String databaseName = (String) sourceMap.get("databaseName");
        String collectionName = (String) sourceMap.get("collectionName");
        AggregateQuery query = null;
        try {
            // A script that fails to parse is logged and rethrown as IllegalArgumentException with
            // the original cause attached.
            query = new AggregationScript((String) sourceMap.get("aggregationQuery")).toMongoAggregation();
        } catch (Exception e) {
            Logger.error(e, "Failed to parse aggregation query");
            throw new IllegalArgumentException("Failed to parse aggregation query", e);
        }
        // Database and collection names come from the map, not from the parsed query.
        return new AggregationQuerySource(connectionId, databaseName, collectionName, query.getQueryStages(), query.getAggregationOptions());

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        AggregationQuerySource that = (AggregationQuerySource) other;
        // Equality and hashCode both extend the parent's fields with stages and options, keeping
        // the two consistent.
        return Objects.equals(queryStages, that.queryStages) &&
                Objects.equals(aggregationOptions, that.aggregationOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), queryStages, aggregationOptions);
    }
}
