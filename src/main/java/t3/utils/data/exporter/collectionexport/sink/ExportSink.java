package t3.utils.data.exporter.collectionexport.sink;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * Where the text of an export goes (a file or the clipboard): opened before the first document
 * and closed after the last one.
 */
public interface ExportSink extends Closeable {

    void open() throws IOException;

    /**
     * The text stream of the sink, valid between {@link #open()} and {@link #close()}.
     */
    Writer getWriter();

    String getDisplayString();
}
