/*
 * Adapts JsonOptions to the shared MarshallingConverter by registering, under
 * JsonOptionsMarshaller.TYPE_ID, a supplier that creates a JsonOptionsMarshaller;
 * JsonOptions.configureXStream installs this converter.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.MarshallingConverter;
import app.utils.Marshaller;

public class JsonOptionsConverter extends MarshallingConverter {
    protected JsonOptionsConverter(){
        super(JsonOptions.class);
    }

    @Override protected void populateConverters(Map map) {
        map.put(JsonOptionsMarshaller.TYPE_ID, (Supplier<Marshaller>) JsonOptionsMarshaller::new);
    }

}
