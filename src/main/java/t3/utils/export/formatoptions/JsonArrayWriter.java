/*
 * Streams already-serialized JSON records through an ExportWriter, adding the brackets and
 * separators that JsonOptions asks for. writeRecord runs once per record and flush once at the
 * end, and the shared first flag decides what each of them writes.
 */
package t3.utils.export.formatoptions;

import java.io.IOException;

import app.utils.ExportRecord;

public class JsonArrayWriter {

    final JsonOptions options;
    private final ExportWriter writer;
    private boolean first;

    public JsonArrayWriter(JsonOptions options, ExportWriter writer) {
        this.options = options;
        first = true;
        this.writer = writer;
    }

    public void writeRecord(ExportRecord record) throws IOException {
        if (first) {
            first = false;
            if (options.exportAsArray) {
                writer.write("[");
                writer.newLine();
            }
        } else {
            // Example with exportAsArray set: records A and B produce "[", newline, A, ",",
            // newline, B, and flush then adds newline, "]", newline.
            if ((options.commaBetweenDocuments || options.exportAsArray))
                writer.write(",");
            writer.newLine();
        }
        writer.write(record.text);

    }

    public void flush() throws IOException {
        // With no records written, flush writes nothing, so an array export of nothing produces no
        // brackets.
        if (first) {
            return;
        }

        if (options.exportAsArray) {
            writer.newLine();
            writer.write("]");
        }
        writer.newLine();
    }
}
