package t3.utils.data.reader.cursor;

import org.apache.commons.math3.util.Pair;

import com.mongodb.Cursor;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import t3.utils.bson.DbObjectConverter;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.document.Document2;
import t3.utils.query.model.CollectionSource;

/**
 * The documents of a find or aggregation query, read on a connection that is taken when the cursor
 * opens and given back when it closes. The two flags tell what the rows are read for (a schema
 * scan or sample; a flat format such as CSV or SQL); the rows are the same either way.
 */
public class ConnectionSchemaSource implements ResultCursor {

    private CollectionCopier copier;
    private final Connection3 connection;
    private final CollectionSource query;
    private boolean noCursorTimeout;
    private Cursor cursor;

    public ConnectionSchemaSource(CollectionCopier copier, CollectionSource query, boolean schemaScan, boolean flatFormat) {
        this.copier = copier;
        this.connection = null;
        this.query = query;
    }

    /**
     * Reads on the given connection; when that is closed by the time the cursor opens, on a new
     * connection to the same server.
     */
    public ConnectionSchemaSource(Connection3 connection, CollectionSource query, boolean schemaScan, boolean flatFormat) {
        this.copier = null;
        this.connection = connection;
        this.query = query;
    }

    /**
     * Keeps the server from closing the cursor while it is idle (a long export).
     */
    public void setNoCursorTimeout(boolean noCursorTimeout) {
        this.noCursorTimeout = noCursorTimeout;
    }

    public CollectionSource getQuery() {
        return query;
    }

    @Override
    public void open() throws Exception {
        Connection3 conn;
        if (connection != null && !connection.isClosed()) {
            conn = connection;
        } else {
            if (copier == null) {
                copier = new CollectionCopier(ConnectionManager2.getInstance(), connection.getConnectionDetails());
            }
            conn = copier.getConnection();
        }
        query.setConnection(conn);
        cursor = query.open(0, 0);
        if (noCursorTimeout && cursor instanceof DBCursor) {
            ((DBCursor) cursor).noCursorTimeout(true);
        }
    }

    @Override
    public ResultRows getRows() {
        return new ResultRows() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public Pair<Document2, DBObject> next() {
                DBObject object = cursor.next();
                return new Pair<>(DbObjectConverter.toDocument(object, null), object);
            }
        };
    }

    @Override
    public void close() {
        query.close();
        cursor = null;
        if (copier != null) {
            copier.detach();
        }
    }
}
