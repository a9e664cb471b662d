/*
 * Checked exception that pairs a failure while reading one aggregate call with the collection it
 * targeted; its message puts that collection name before the cause's message.
 */
package t3.dataman.aggregation;

/** Thrown when an error occurs getting the Aggregation AST */
public class AggregationException extends Exception {

    public final String collectionName;
    final AggregationScript owner;

    AggregationException(final AggregationScript ast, final String collection, Throwable cause)
    {
        super("Aggregation query (collection=" + collection + "): " + cause.getMessage(), cause);
        this.owner = ast;
        this.collectionName = collection;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
