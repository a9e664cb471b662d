package t3.utils.serialization.json.reader;

import t3.utils.bson2.JsonParser2;

/**
 * The JSON parser of the aggregation editor; the same as JsonParser2.
 */
public class JsonDocumentParser extends JsonParser2 {
}
