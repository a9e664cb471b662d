/*
 * Pins down the exact text CsvStreamFormat writes for one document whose name holds a comma,
 * double quotes and a newline, plus a null, a sub-document and a two-element array. Each call of
 * write runs begin, writeDocument per document and close on a new format, and one CsvOptions
 * object is changed between calls, so later assertions keep the earlier settings.
 */
package t3.utils.tasks.documents.collectionexport.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import t3.utils.bson.DbObjectConverter;
import t3.utils.document.Document2;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * The rules of the CSV writer: quoting, nulls and missing fields, paths into sub-documents and
 * arrays, and the delimiter, quote and line ending of the options.
 */
class CsvStreamFormatTest {

    private static Document2 document() {
        BasicDBList tags = new BasicDBList();
        tags.add("a");
        tags.add("b");
        return DbObjectConverter.toDocument(new BasicDBObject("_id", new ObjectId("5f1d7a3b2c4e5a6b7c8d9e0f"))
                .append("name", "Smith, \"Jo\"\nJr")
                .append("none", null)
                .append("address", new BasicDBObject("city", "Oslo"))
                .append("tags", tags), null);
    }

    private static String write(CsvOptions options, Document2... documents) throws Exception {
        CsvStreamFormat format = new CsvStreamFormat(options);
        StringWriter out = new StringWriter();
        format.begin(out);
        for (Document2 document : documents) {
            format.writeDocument(document);
        }
        format.close();
        return out.toString();
    }

    @Test
    void quotesOnlyWhatNeedsItAndLeavesNullsEmptyWhenAsked() throws Exception {
        CsvOptions options = new CsvOptions();
        options.selectedFields = Arrays.asList("_id", "name", "none", "missing", "address.city", "tags.1", "address");
        // With the default options the name is quoted and each inner quote doubled, the null and
        // the absent field both give empty cells, tags.1 gives the second element b, and the whole
        // address becomes its JSON text, quoted because it holds quotes; lines end in CRLF.
        assertEquals("_id,name,none,missing,address.city,tags.1,address\r\n"
                + "5f1d7a3b2c4e5a6b7c8d9e0f,\"Smith, \"\"Jo\"\"\nJr\",,,Oslo,b,\"{ \"\"city\"\" : \"\"Oslo\"\" }\"\r\n",
                write(options, document()));

        // Now the explicit null is written as null while the absent field stays an empty cell, and
        // no header line comes first.
        options.exportNullAsEmptyStrings = false;
        options.addColHeaders = false;
        options.selectedFields = Arrays.asList("none", "missing");
        assertEquals("null,\r\n", write(options, document()));
    }

    @Test
    void customDelimiterQuoteLineEndingAndEscapes() throws Exception {
        CsvOptions options = new CsvOptions();
        options.csvPreset = "Custom";
        options.delimiter = ' ';
        options.encapsulator = '\'';
        options.unixLineFeed = true;
        // Escaping turns the newline in the name into a backslash and n, and with ' as the quote
        // the double quotes inside the value are left as they are.
        options.escapeControlChars = true;
        options.selectedFields = Arrays.asList("name", "address.city");
        // The value holds the delimiter (a space), so it is quoted with the quote of the options.
        assertEquals("name address.city\n" + "'Smith, \"Jo\"\\nJr' Oslo\n", write(options, document()));
    }
}
