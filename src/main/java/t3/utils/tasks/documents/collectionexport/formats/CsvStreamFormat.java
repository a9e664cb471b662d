package t3.utils.tasks.documents.collectionexport.formats;

import java.io.IOException;
import java.io.Writer;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.types.ObjectId;

import t3.utils.bson.DbObjectConverter;
import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.data.exporter.collectionexport.target.ExportTarget;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV: one column per selected field (a dotted path reaches into
 * sub-documents and arrays), in the preset, delimiter, quote and line ending of the options, with a
 * header row when asked for. Sub-documents and arrays are written as JSON text; a null value is
 * left empty or written as "null", a missing field is left empty.
 */
public class CsvStreamFormat implements ExportTarget {

    private static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(java.time.ZoneOffset.UTC);

    private final CsvOptions options;
    private CSVPrinter printer;

    public CsvStreamFormat(CsvOptions options) {
        this.options = options;
    }

    /**
     * The CSV format of the options: their preset, with their delimiter, quote and line ending.
     */
    CSVFormat createFormat() {
        CSVFormat format = "Custom".equals(options.csvPreset) || options.csvPreset == null
                ? CSVFormat.newFormat(options.delimiter)
                : CSVFormat.valueOf(options.csvPreset);
        return format.withDelimiter(options.delimiter)
                .withQuote(options.encapsulator)
                .withRecordSeparator(options.unixLineFeed ? "\n" : "\r\n");
    }

    /**
     * Starts the output on the writer, with the header row when the options ask for one.
     */
    public void begin(Writer writer) throws IOException {
        printer = new CSVPrinter(writer, createFormat());
        if (options.addColHeaders) {
            printer.printRecord(options.selectedFields);
        }
    }

    public void writeDocument(Document2 document) throws IOException {
        List<String> values = new ArrayList<>();
        for (String path : options.selectedFields) {
            values.add(valueText(DocumentValues.findField(document, path)));
        }
        printer.printRecord(values);
    }

    private String valueText(DocumentField field) {
        if (field == null) {
            return "";
        }
        if (field instanceof ContainerField) {
            return DocumentValues.jsonText(DbObjectConverter.toValue(field));
        }
        Object value = field.getValue();
        if (value == null || field.getType() == FieldType.NULL) {
            return options.exportNullAsEmptyStrings ? "" : "null";
        }
        if (value instanceof String) {
            return options.escapeControlChars ? escapeControlChars((String) value) : (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Date) {
            return ISO_DATE.format(Instant.ofEpochMilli(((Date) value).getTime()));
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        return DocumentValues.jsonText(value);
    }

    /**
     * Control characters as backslash escapes: a line break becomes \n, a tab \t, and so on.
     */
    static String escapeControlChars(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\n': result.append("\\n"); break;
                case '\r': result.append("\\r"); break;
                case '\t': result.append("\\t"); break;
                case '\b': result.append("\\b"); break;
                case '\f': result.append("\\f"); break;
                default:
                    if (Character.isISOControl(c)) {
                        result.append(String.format("\\u%04x", (int) c));
                    } else {
                        result.append(c);
                    }
            }
        }
        return result.toString();
    }

    @Override
    public void attach(ExportSink sink) throws IOException {
        begin(sink.getWriter());
    }

    @Override
    public void write(Document2 document) throws IOException {
        writeDocument(document);
    }

    @Override
    public void close() throws IOException {
        if (printer != null) {
            printer.flush();
        }
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }
}
