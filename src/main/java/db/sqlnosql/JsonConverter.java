/*
 * Produces structured values by parsing JSON text with JsonUtils.parse. JSON elements are
 * serialized to text and parsed again, and a null input gives null.
 */
package db.sqlnosql;

import com.google.gson.JsonElement;

import t3.utils.json.JsonParseException;
import t3.utils.json.JsonUtils;

class JsonConverter extends TypeConverter {
    @Override
    public Object fromJson(JsonElement json) {
        if (json == null){
            return null;
        }
        return fromString(json.toString());
    }

    @Override
    public Object fromString(String from) {
        if (from == null){
            return null;
        }

        try {
            return JsonUtils.parse(from);
        }catch(JsonParseException ex){
            // Parse failures surface as the unchecked JsonConversionException, and the original
            // cause is not kept.
            throw new JsonConversionException();
        }
    }
}
