package t3.utils.data.reader.cursor;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import com.mongodb.Cursor;
import com.mongodb.DBObject;

import t3.utils.document.Document2;

/**
 * The result of a query that was run in a view: the documents it has shown, then the rest of its
 * still open cursor (which this exhausts), when there is one.
 */
public class CursorSchemaSource implements ResultCursor {

    private final List documents;
    private final Cursor cursor;
    private Iterator shown;

    public CursorSchemaSource(List documents, Cursor cursor) {
        this.documents = documents;
        this.cursor = cursor;
    }

    @Override
    public void open() {
        shown = documents.iterator();
    }

    @Override
    public ResultRows getRows() {
        return new ResultRows() {
            @Override
            public boolean hasNext() {
                return shown.hasNext() || (cursor != null && cursor.hasNext());
            }

            @Override
            public Pair<Document2, DBObject> next() {
                return DocumentListSchemaSource.rowOf(shown.hasNext() ? shown.next() : cursor.next());
            }
        };
    }

    @Override
    public void close() {
        shown = null;
    }
}
