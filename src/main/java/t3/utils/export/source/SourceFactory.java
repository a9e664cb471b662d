/*
 * Maps a selected tree node to the export source for its level: connection, database, one of a
 * database's containers, or a single collection. The first matching instanceof branch wins, so
 * node classes that extend one another depend on this order. An unrecognised object or a virtual
 * collection node yields null, which callers must handle.
 */
package t3.utils.export.source;

import t3.utils.tree.CollectionNodeMarker;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.containers.CollectionContainer;
import t3.utils.tree.containers.GridFsBucketsContainer;
import t3.utils.tree.containers.SystemCollectionsContainer;
import t3.utils.tree.containers.ViewsContainer;

public class SourceFactory {
    public static SerializableExportSource createSource(Object source) {
        // A null argument matches no instanceof test and also returns null.
        SerializableExportSource result = null;
        if (source instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode)source;
            // Each source keeps only the connection's id, with names taken from the node.
            result = new ServerSource(node.getConnection().getId());
        } else if (source instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode)source;
            result = new DatabaseSource(node.getConnection().getId(), node.getName());
        } else if (source instanceof CollectionContainer) {
            CollectionContainer node = (CollectionContainer)source;
            result = new CollectionsSource(node.getConnection().getId(), node.getDatabaseName());
        } else if (source instanceof ViewsContainer) {
            ViewsContainer node = (ViewsContainer)source;
            result = new ViewsSource(node.getConnection().getId(), node.getDatabaseName());
        } else if (source instanceof GridFsBucketsContainer) {
            GridFsBucketsContainer node = (GridFsBucketsContainer)source;
            result = new GridFsBucketsSource(node.getConnection().getId(), node.getDatabaseName());
        } else if (source instanceof SystemCollectionsContainer) {
            SystemCollectionsContainer node = (SystemCollectionsContainer)source;
            result = new SystemCollectionsSource(node.getConnection().getId(), node.getDatabaseName());
        } else if (source instanceof CollectionNodeMarker) {
            CollectionNodeMarker node = (CollectionNodeMarker)source;
            if (node.isVirtual()) {
                result = null;
            } else {
                // The database name comes through the node's database node rather than a direct
                // accessor as with the containers.
                result = new CollectionSource(node.getConnection().getId(), node.getDatabaseNode().getDatabaseName(), node.getName());
            }
        }
        return result;
    }
}
