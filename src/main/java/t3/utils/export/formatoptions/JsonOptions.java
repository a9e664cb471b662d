/*
 * Holds the JSON export settings (comma separators, array wrapping and which JSON ExportFormat to
 * use) and registers their XStream converter and alias. Equality and hashing cover all three
 * settings.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

import t3.utils.export.ExportFormat;

@SuppressWarnings({"SameReturnValue", "unused", "WeakerAccess", "UnusedReturnValue"})
public class JsonOptions {

    public boolean commaBetweenDocuments;
    public boolean exportAsArray;
    // Package-private so JsonOptionsMarshaller can assign it directly while reading.
    ExportFormat exportFormat;

    public JsonOptions(ExportFormat format) {
        // Validate.isTrue throws IllegalArgumentException when the given format is not a JSON one.
        Validate.isTrue(format.isJson, "format must be if type Json");
        exportFormat = format;
    }

    public JsonOptions() {
        this(ExportFormat.JSON_MONGO_SHELL);
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JsonOptions that = (JsonOptions) o;
        return commaBetweenDocuments == that.commaBetweenDocuments &&
            exportAsArray == that.exportAsArray &&
            exportFormat == that.exportFormat;
    }

    @Override public int hashCode() {
        return Objects.hash(commaBetweenDocuments, exportAsArray, exportFormat);
    }
    public static void configureXStream(XStream xStream) {
        xStream.registerConverter(new JsonOptionsConverter());
        // The alias makes XStream use the element name JsonOptions instead of the full class name.
        xStream.aliasType("JsonOptions", JsonOptions.class);
    }
}
