package t3.utils.tasks.documents.collectionexport.formats;

import java.io.IOException;

import t3.utils.bson.DbObjectConverter;
import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.data.exporter.collectionexport.target.ExportTarget;
import t3.utils.document.Document2;
import t3.utils.export.formatoptions.ExportWriter;
import t3.utils.export.formatoptions.JsonArrayWriter;
import t3.utils.export.formatoptions.JsonOptions;

/**
 * Writes documents as JSON in the style of the options (mongo shell or mongoexport), one after the
 * other, with commas between them or inside one array when asked for.
 */
public class JsonStreamFormat implements ExportTarget {

    private final JsonOptions options;
    private final DbObjectConverter converter;
    private JsonArrayWriter writer;

    public JsonStreamFormat(JsonOptions options) {
        this.options = options;
        this.converter = new DbObjectConverter().forFormat(options.getExportFormat());
    }

    @Override
    public void attach(ExportSink sink) {
        writer = new JsonArrayWriter(options, new ExportWriter(sink.getWriter()));
    }

    @Override
    public void write(Document2 document) throws IOException {
        writer.writeRecord(converter.export(document));
    }

    @Override
    public void close() throws IOException {
        if (writer != null) {
            writer.flush();
        }
    }

    @Override
    public String getDisplayString() {
        return "JSON (" + options.getExportFormat().userFriendlyString + ")";
    }
}
