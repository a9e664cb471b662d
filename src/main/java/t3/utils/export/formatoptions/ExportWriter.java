package t3.utils.export.formatoptions;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the text of an export to a stream, with "\n" as its line break.
 */
public class ExportWriter {

    private final Writer writer;

    public ExportWriter(Writer writer) {
        this.writer = writer;
    }

    public void write(String text) throws IOException {
        writer.write(text);
    }

    public void newLine() throws IOException {
        writer.write("\n");
    }
}
