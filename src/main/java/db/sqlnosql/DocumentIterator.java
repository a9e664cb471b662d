/*
 * Exposes SQL result rows as export documents. Each next() reads one row from the
 * ResultRowIterator and maps it through a new RowMapper with the stored context and column list.
 * Closing the iterator, or the stream it produces, closes the result set.
 */
package db.sqlnosql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.utils.document.Document2;
import t3.utils.export.handling.ExportFieldException;
import t3.utils.export.handling.ExportRecordException;
import t3.sqlnosql.jdbc.InstantConverter;
import t3.sqlnosql.jdbc.ResultRowIterator;

public class DocumentIterator implements AutoCloseable, Iterator<Object> {
    private final InstantConverter connection;
    private final ResultRowIterator resultSet;
    private final ExportContext context;
    private final List columns;

    public DocumentIterator(InstantConverter connection, ResultRowIterator resultSet, ExportContext context, List columns) {
        this.connection = connection;
        this.resultSet = Objects.requireNonNull(resultSet);
        this.context = Objects.requireNonNull(context);
        // The column list is copied, so later changes made by the caller do not affect mapping.
        this.columns = new ArrayList(Objects.requireNonNull(columns));
    }

    public long getSize() {
        return -2L;
    }

    public boolean hasNext() {
        return resultSet.hasNext();
    }

    public Document2 toDocument() {
        try {
            return new RowMapper(connection).toDocument(resultSet.nextRow(), context, columns);
        } catch (ExportFieldException e) {
            Logger.debug(e);
            return null;
        } catch (ExportRecordException e) {
            Logger.debug(e);
            return new Document2();
        }
    }

    public void close() {
        resultSet.close();
    }

    public Stream stream() {
        // The spliterator has unknown size and the stream is sequential; onClose ties closing the
        // stream to closing the result set and logs failures instead of rethrowing them.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
                .onClose(() -> {
                    try {
                        close();
                    } catch (Exception e) {
                        Logger.warn(e);
                    }
                });
    }

    @Override
    public Object next() {
        return toDocument();
    }
}
