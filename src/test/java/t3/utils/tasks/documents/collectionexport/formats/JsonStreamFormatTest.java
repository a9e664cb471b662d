/*
 * Writes the documents {n: 1L} and {n: 2L} through JsonStreamFormat and checks the exact text for
 * each option. Output goes through attach with an ExportSink whose getWriter returns a
 * StringWriter, then write per document and close; one JsonOptions object is changed between
 * calls, so each later assertion keeps the settings made before it.
 */
package t3.utils.tasks.documents.collectionexport.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.io.Writer;

import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;

import t3.utils.bson.DbObjectConverter;
import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.document.Document2;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonOptions;

/**
 * The JSON writer: mongo shell or mongoexport style, one document after the other, with commas
 * between them or as one array.
 */
class JsonStreamFormatTest {

    private static String write(JsonOptions options) throws Exception {
        StringWriter out = new StringWriter();
        JsonStreamFormat format = new JsonStreamFormat(options);
        format.attach(new ExportSink() {
            @Override
            public void open() {
            }

            @Override
            public Writer getWriter() {
                return out;
            }

            @Override
            public String getDisplayString() {
                return "test";
            }

            @Override
            public void close() {
            }
        });
        // n is a long, so mongoexport style writes it as $numberLong with a string value, and
        // shell style as NumberLong(n).
        for (long n = 1; n <= 2; n++) {
            Document2 document = DbObjectConverter.toDocument(new BasicDBObject("n", n), null);
            format.write(document);
        }
        format.close();
        return out.toString();
    }

    @Test
    void stylesAndSeparators() throws Exception {
        JsonOptions export = new JsonOptions(ExportFormat.JSON_MONGOEXPORT);
        assertEquals("{ \"n\" : { \"$numberLong\" : \"1\" } }\n{ \"n\" : { \"$numberLong\" : \"2\" } }\n", write(export));

        export.commaBetweenDocuments = true;
        assertEquals("{ \"n\" : { \"$numberLong\" : \"1\" } },\n{ \"n\" : { \"$numberLong\" : \"2\" } }\n", write(export));

        // commaBetweenDocuments is still on here; the array form adds [ and ] lines and puts a
        // comma after every document but the last.
        export.exportAsArray = true;
        assertEquals("[\n{ \"n\" : { \"$numberLong\" : \"1\" } },\n{ \"n\" : { \"$numberLong\" : \"2\" } }\n]\n", write(export));

        String shell = write(new JsonOptions(ExportFormat.JSON_MONGO_SHELL));
        assertTrue(shell.contains("NumberLong(1)") && shell.contains("NumberLong(2)"), shell);
        assertTrue(!shell.startsWith("["), shell);
    }
}
