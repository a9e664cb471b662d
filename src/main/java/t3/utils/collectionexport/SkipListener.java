/*
 * Reports skipped documents. A single skip is reported as a count of one.
 */
package t3.utils.collectionexport;

public interface SkipListener {
	default void documentSkipped() {
		documentsSkipped( 1 );
	}

	void documentsSkipped( int count );
}
