package t3.utils.collectionexport;

import com.mongodb.DBObject;

import t3.utils.document.Document2;

/** Writes documents to a target.
 *
 * @see #open()
 */
public interface DocumentExporter
{

    /**
     * Must be called before documents are written.
     */
    void open();

	/**
     * Writes a document to the target; skipped documents are reported to the skip listener.
     */
    void writeDocument( final Document2 documentToWrite, final DBObject dbObject, final SkipListener skipListener );

    /**
     * Writes any pending documents into the target.
     *
	 * @param skipListener receives the number of documents that were skipped
     */
    default void flush( final SkipListener skipListener ) {
    	// no op
    }

    void close();

    default String getDescription() {
    	return null;
    }
}
