package t3.utils.data.exporter.collectionexport.target;

import java.io.IOException;

import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.document.Document2;

/**
 * An output format that turns documents into text written to an {@link ExportSink}.
 */
public interface ExportTarget {

    /**
     * Starts the output on the opened sink (a header, an opening bracket...).
     */
    void attach(ExportSink sink) throws IOException;

    void write(Document2 document) throws IOException;

    /**
     * Ends the output (a closing bracket...) and flushes it; the sink itself is closed by its owner.
     */
    void close() throws IOException;

    String getDisplayString();

    default String getDescription() {
        return getDisplayString();
    }
}
