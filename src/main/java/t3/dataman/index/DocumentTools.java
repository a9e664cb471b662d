package t3.dataman.index;

import app.utils.ExportTool;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson2.JsonParser2;
import t3.utils.document.Document2;
import t3.utils.json.JsonParseException;

/**
 * What the index editor needs to turn index definitions into JSON text and back: the export tool
 * that writes documents as text and the parser of the documents the user writes.
 */
public class DocumentTools {

    private final DbObjectConverter converter = new DbObjectConverter();

    public ExportTool getExportTool() {
        return converter;
    }

    /** The document that the JSON text (mongo shell or extended JSON) gives. */
    public Document2 parseJson(String json) throws JsonParseException {
        return DbObjectConverter.fromBson(new JsonParser2().parse(json), "");
    }
}
