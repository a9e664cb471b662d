package t3.utils.data.reader.cursor;

/**
 * A source of documents that is opened, read row by row and closed: the documents of a query on a
 * connection, or documents already in memory.
 */
public interface ResultCursor {

    void open() throws Exception;

    /**
     * The rows of the opened cursor.
     */
    ResultRows getRows();

    void close();
}
