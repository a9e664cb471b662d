/*
 * Writes a JsonOptions as three child nodes (commaBetweenDocuments, exportAsArray and
 * exportFormat) and reads them back one node per call. readOptions returns true for those three
 * names and false for any other node.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.Marshaller;
import t3.utils.export.ExportFormat;

public class JsonOptionsMarshaller implements Marshaller {

    /**
     * Key under which JsonOptionsConverter registers this marshaller's supplier.
     */
    public static final Integer TYPE_ID = 1;

    @Override public void writeOptions(Object data, HierarchicalStreamWriter writer, MarshallingContext context) {
        JsonOptions options = (JsonOptions) data;

        writer.startNode("commaBetweenDocuments");
        writer.setValue(Boolean.toString(options.commaBetweenDocuments));
        writer.endNode();

        writer.startNode("exportAsArray");
        writer.setValue(Boolean.toString(options.exportAsArray));
        writer.endNode();

        writer.startNode("exportFormat");
        // Stored by enum constant name, matching the valueOf call in readOptions.
        writer.setValue(options.getExportFormat().name());
        writer.endNode();
    }

    @Override public boolean readOptions(Object data, String elementName, HierarchicalStreamReader reader, UnmarshallingContext contex) {
        JsonOptions options = (JsonOptions) data;
        // Dispatches on the reader's current node name; the elementName argument is not consulted.
        switch (reader.getNodeName()) {
            case "commaBetweenDocuments":
                // parseBoolean yields true only for "true" in any letter case; any other text
                // gives false.
                options.commaBetweenDocuments = Boolean.parseBoolean(reader.getValue());
                return true;
            case "exportAsArray":
                options.exportAsArray = Boolean.parseBoolean(reader.getValue());
                return true;
            case "exportFormat":
                // valueOf throws IllegalArgumentException for a name that is not an ExportFormat
                // constant.
                options.exportFormat = ExportFormat.valueOf(reader.getValue());
                return true;
            default:
                return false;

        }
    }
}
