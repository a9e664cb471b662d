/*
 * Runs after index creation to bring the connection tree in line with the server. It removes the
 * dropped index node when droppedFlag is set, and adds a node for the new index when needed. It
 * then passes the new index name to onSuccess, or the task's exception to onError. The flag array
 * is the one CreateIndexTask writes.
 */
package t3.dataman.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.utils.bson.tasks.CallbackTask;
import t3.utils.connman.Connection3;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;

class RefreshNodeTask extends CallbackTask {
    final Connection3 connectionManager;
    final String databaseName;
    final String collectionName;
    final boolean[] droppedFlag;
    final String indexName;
    final String createdIndexName;
    final Function onSuccess;
    final Consumer onError;
    final ConnectionTreeContext context;


    RefreshNodeTask(ConnectionTreeContext context, final Connection3 connectionManager, final String databaseName, final String collectionName, final boolean[] droppedFlag, final String indexName, final String createdIndexName,
                    final Function onSuccess, final Consumer onError) {
        this.context = context;
        this.connectionManager = connectionManager;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.droppedFlag = droppedFlag;
        this.indexName = indexName;
        this.createdIndexName = createdIndexName;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void run() {
        // col is null when the collection is not in the tree. Then the tree is left untouched, but
        // one callback still runs.
        CollectionNode col = context.findCollectionNode(connectionManager, databaseName, collectionName);
        // Removal happens even when the task has an error, so a drop that succeeded before a
        // failed create still shows in the tree.
        if (droppedFlag[0]) {
            if (col != null) {
                List toRemove = new ArrayList<>();
                IndexNode node = col.getChild(indexName);
                if (node != null) {
                    toRemove.add(node);
                    context.appWindow.removeNodes(toRemove);
                }
            }
        }

        if (!hasError()) {
            // The node is added only to a loaded collection node, and the hasChild check avoids a
            // duplicate when a node with that name already exists.
            if (col != null && col.isLoaded() && !col.hasChild(createdIndexName)) {
                // the new node attaches itself to the collection node
                new IndexNode(createdIndexName, col);
                // refresh rebuilds the children, and update redraws the collection node's own
                // label.
                context.appWindow.getTree().getViewer().refresh(col, true);
                context.appWindow.getTree().getViewer().update(col, null);
            }
            onSuccess.apply(createdIndexName);
        } else {
            onError.accept(getException());
        }
    }
}
