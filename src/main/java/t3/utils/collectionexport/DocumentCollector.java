/*
 * Collects written documents and their DBObjects in memory, in write order. Open and close do
 * nothing.
 */
package t3.utils.collectionexport;

import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.document.Document2;

public final class DocumentCollector implements DocumentExporter
{

    /**
     * Entry i here and entry i in objects come from the same writeDocument call.
     */
    private final List documents = new ArrayList();
	private final List objects = new ArrayList();

	@Override
	public void open() {
	}

	@Override
	public void writeDocument(final Document2 documentToWrite, final DBObject dbObject, final SkipListener skipListener) {
		documents.add( documentToWrite );
		objects.add( dbObject );
	}

	@Override
	public void close() {
	}

	/**
	 * Returns a read-only view, so later writes still show up in it.
	 */
	public List<Document2> getDocuments() {
		return Collections.unmodifiableList( documents );
	}

	public List getObjects() {
		return Collections.unmodifiableList( objects );
	}

}
