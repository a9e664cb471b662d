package t3.utils.bson.export.task;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;

import com.mongodb.DBObject;

import t3.utils.collectionexport.DocumentExporter;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.document.Document2;

/**
 * One unit of a SQL migration: reads the documents of a reader and writes them with a writer.
 */
public class SqlExporter {
    private static final int PROGRESS_STEP = 1000;

    private final ResultCursor reader;
    private final DocumentExporter exporter;
    private long skipped;

    public SqlExporter(ResultCursor reader, DocumentExporter exporter) {
        this.reader = reader;
        this.exporter = exporter;
    }

    public long getSkipped() {
        return skipped;
    }

    /**
     * Writes every document, telling the status of each thousand; gives the number written. Reader
     * and writer are closed at the end, also on failure.
     */
    public long run(Consumer<String> status) throws Exception {
        long count = 0;
        skipped = 0;
        exporter.open();
        try {
            reader.open();
            try {
                ResultRows rows = reader.getRows();
                while (rows.hasNext()) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IllegalStateException("Cancelled");
                    }
                    Pair<Document2, DBObject> row = rows.next();
                    exporter.writeDocument(row.getFirst(), row.getSecond(), n -> skipped += n);
                    count++;
                    if (count % PROGRESS_STEP == 0) {
                        status.accept(count + " documents");
                    }
                }
                exporter.flush(n -> skipped += n);
            } finally {
                reader.close();
            }
        } finally {
            exporter.close();
        }
        return count;
    }
}
