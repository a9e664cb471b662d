/*
 * Background task that creates an index on one collection and then confirms an index named
 * createdIndexName exists. If dropExisting is set, an index called indexName is dropped first, and
 * true is written into droppedFlag. That single-element array is shared with the caller, and
 * RefreshNodeTask reads it to update the tree. Any failure, including a missing new index,
 * surfaces as an exception from execute.
 */
package t3.dataman.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.connman.Connection3;

class CreateIndexTask extends ActionTask {
    final Connection3 connectionManager;
    final String databaseName;
    final String collectionName;
    final boolean dropExisting;
    final String indexName;
    /**
     * A one-element array lets this task report the drop to another object holding the same array.
     */
    final boolean[] droppedFlag;
    final Document keys;
    final IndexOptions indexOptions;
    final String createdIndexName;
    final ConnectionTreeContext context;


    CreateIndexTask(ConnectionTreeContext context, final Connection3 connectionManager, final String databaseName, final String collectionName, boolean dropExisting, final String indexName, final boolean[] droppedFlag,
                    final Document keys, final IndexOptions indexOptions, final String createdIndexName) {
        this.context = context;
        this.connectionManager = connectionManager;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.dropExisting = dropExisting;
        this.indexName = indexName;
        this.droppedFlag = droppedFlag;
        this.keys = keys;
        this.indexOptions = indexOptions;
        this.createdIndexName = createdIndexName;
    }

    @Override
    public void execute() {
        MongoCollection collection = connectionManager.getDatabase(databaseName).getCollection(collectionName);

        if (dropExisting) {
            // Indexes are listed first, so dropIndex is called only when an index with that name
            // exists.
            for (Object item : collection.listIndexes()) {
                Document doc = (Document) item;
                if (indexName.equals(doc.getString("name"))) {
                    collection.dropIndex(indexName);
                    droppedFlag[0] = true;
                }
            }
        }

        collection.createIndex(keys, indexOptions);

        // The names are scanned after creation. If none matches createdIndexName, the build is
        // treated as failed, even though createIndex returned normally.
        boolean found = false;
        for (Object item : collection.listIndexes()) {
            Document doc = (Document) item;
            if (createdIndexName.equals(doc.getString("name"))) {
                found = true;
                break;
            }
        }

        if (!found) {
            throw new IllegalArgumentException("The build returned no error, but the new index was not created.\n" +
                    "Probably, another index with the exact same key set already exists.");
        }
    }
}
