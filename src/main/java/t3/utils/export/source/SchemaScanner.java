/*
 * Builds a merged schema from a provider's documents on a background thread and hands it to a
 * callback. Each scan's thread takes the shared lock, merges up to count documents (all when count
 * is -1) into one Document2, then calls the consumer with the schema and the number used. stop
 * sets a flag that the reading loop checks between documents.
 */
package t3.utils.export.source;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.document.Document2;

public class SchemaScanner {
    private ReentrantLock lock = new ReentrantLock();
    private volatile boolean stopRequested = false;

    private SchemaScanner() {
    }

    public static SchemaScanner getInstance() {
        if (instance == null) {
            instance = new SchemaScanner();
        }
        return instance;
    }

    private static SchemaScanner instance;

    /**
     * synchronized only guards starting the thread; the lock taken inside the thread serializes
     * scans, so a second scan waits for the first.
     */
    public synchronized void scan(SchemaProvider schemaProvider, int count, BiConsumer consumer) {

        new NamedThread(() -> {
            lock.lock();
            long startTime = System.currentTimeMillis();
            final Document2 schema = new Document2();
            ResultCursor schemaReader = null;
            int usedCount = 0;
            try {

                schemaReader = schemaProvider.getSchema();
                schemaReader.open();
                ResultRows rows = schemaReader.getRows();

                // Example: count 5 with 20 rows merges 5 documents, count -1 merges all 20, and a
                // stop request ends the loop early.
                while (!stopRequested && (rows.hasNext()) && (count == -1 || usedCount < count)) {
                    t3.utils.schema.SchemaScanner.mergeInto(schema, (Document2) rows.next().getFirst(), false);
                    usedCount++;
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // A stopped scan skips the one-second minimum and reports back at once.
                if (!stopRequested) {
                    long duration = System.currentTimeMillis() - startTime;
                    // a scan that was not stopped takes at least one second
                    if (duration < 1000) {
                        try {
                            Thread.sleep(1000 - duration);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (schemaReader != null) {
                    try {
                        schemaReader.close();
                    } catch (Exception e) {
                        Logger.error(e, "Failed to close cursor: ");
                    }
                }
                // The consumer runs even after an error or stop, with whatever was merged; the
                // flag then resets for the next scan.
                consumer.accept(schema, usedCount);
                stopRequested = false;
                lock.unlock();
            }
        }, "SchemaScannableExportSource::getSchema").start();
    }

    public void stop() {
        if (lock.isLocked()) {
            stopRequested = true;
        }
    }
}
