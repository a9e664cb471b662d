/*
 * Configures MongoDB aggregations with the run options held in one AggregateQuery and, as a
 * SizeSource, hands out CountTask objects that count a pipeline's results on the connection. The
 * task calls back into createIterable, so counting uses the same options as the settings.
 */
package t3.dataman.aggregation;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;

import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import t3.utils.query.model.AggregateQuery;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;
import app.utils.docsview.SizeSource;

final class AggregateRunner implements SizeSource {
    final Connection3 connection;
    final AggregateQuery settings;

    AggregateRunner(Connection3 connection, AggregateQuery settings) {
        this.connection = connection;
        this.settings = settings;
    }

    /**
     * The pipeline comes from the query argument while every option comes from settings, so a
     * counting query built from settings still runs with the settings' disk use, collation and
     * time limit.
     */
    final AggregateIterable createIterable(MongoCollection collection, AggregateQuery query) {
        AggregateIterable iterable = collection
                .aggregate(query.getPipeline())
                .allowDiskUse(settings.getRunOptions().getAllowDiskUse())
                .bypassDocumentValidation(settings.getRunOptions().getBypassDocumentValidation())
                .collation(settings.getRunOptions().getCollation())
                .maxTime(settings.getRunOptions().getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        // A null batch size is skipped, leaving the driver's default batching in place.
        if (settings.getRunOptions().getBatchSize() != null) {
            iterable.batchSize(settings.getRunOptions().getBatchSize());
        }

        return iterable;
    }

    @Override
    public ActionTask createTask(BiConsumer callback) {
        return new CountTask(this, callback);
    }
}
