package t3.dataman.aggregation;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;

import t3.utils.query.model.AggregateQuery;
import t3.utils.bson.tasks.ActionTask;

/**
 * Counts the documents the pipeline yields. The consumer gets either (count, null) or (null,
 * exception).
 */
class CountTask extends ActionTask {
    final BiConsumer consumer;
    final AggregateRunner runner;

    CountTask(AggregateRunner runner, BiConsumer consumer) {
        this.runner = runner;
        this.consumer = consumer;
    }

    @Override
    public void execute() {
        try {
            AggregateQuery query = AggregateQuery.create(runner.settings.getDatabaseName(), runner.settings.getCollectionName());
            query.getPipeline().addAll(runner.settings.getPipeline());
            MongoCollection collection = runner.connection.getDatabase(query.getDatabaseName()).getCollection(query.getCollectionName());
            String fieldName = "count";
            long count = 0;

            // Use a '$count' stage if MongoDb version is >= 3.4.  '$count' as a stage operator was introduced in version 3.4
            if (runner.connection.isServerVersionAtLeast(3, 4)) {
                // The stage is appended to a copy of the query from settings, after its existing
                // stages, so the query of the results view is left as it is.
                query.addStage("$count", fieldName);
            } else {
                // Servers older than 3.4 group every document under _id null and add 1 per
                // document, giving the same field.
                query.addStage("$group", new Document("_id", null).append(fieldName, new Document("$sum", 1)));
            }
            AggregateIterable aggregateIterable = runner.createIterable(collection, query);
            // An empty result gives no document, so the count stays 0.
            Document document = (Document)aggregateIterable.first();

            // Get the value from the 'count' field
            if (document != null && document.containsKey(fieldName)) {
                // Parsing through toString accepts both Integer and Long values; for example
                // Integer 42 becomes 42L.
                count = Long.parseLong(document.get(fieldName).toString());
            }

            consumer.accept(count, null);
        } catch (Exception e) {
            consumer.accept(null, e);
        }
    }
}
