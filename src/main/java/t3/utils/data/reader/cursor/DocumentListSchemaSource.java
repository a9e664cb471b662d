package t3.utils.data.reader.cursor;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import com.mongodb.DBObject;

import t3.utils.bson.DbObjectConverter;
import t3.utils.document.Document2;

/**
 * Documents already in memory (selected documents, a page of results, the values of an array),
 * read as a cursor. The list may hold documents or driver objects.
 */
public class DocumentListSchemaSource implements ResultCursor {

    private final List documents;
    private Iterator iterator;

    public DocumentListSchemaSource(List documents) {
        this.documents = documents;
    }

    @Override
    public void open() {
        iterator = documents.iterator();
    }

    @Override
    public ResultRows getRows() {
        return new ResultRows() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Pair<Document2, DBObject> next() {
                return rowOf(iterator.next());
            }
        };
    }

    /**
     * The row of one in-memory value: a driver object is converted to a document tree, a document
     * tree to a driver object.
     */
    static Pair<Document2, DBObject> rowOf(Object value) {
        if (value instanceof DBObject) {
            return new Pair<>(DbObjectConverter.toDocument((DBObject) value, null), (DBObject) value);
        }
        Document2 document = (Document2) value;
        return new Pair<>(document, DbObjectConverter.toDbObject(document));
    }

    @Override
    public void close() {
        iterator = null;
    }
}
