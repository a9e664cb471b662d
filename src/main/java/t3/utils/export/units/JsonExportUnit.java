package t3.utils.export.units;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.collectionexport.ConnectedDocumentExporter;
import t3.utils.collectionexport.DocumentExporter;
import t3.utils.tasks.documents.collectionexport.formats.JsonStreamFormat;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * This ExportUnit specifies that the export documents will output to a JSON file.
 */
public class JsonExportUnit extends ExportUnit {
    //the type of json to output
    private ExportFormat jsonFormat = ExportFormat.JSON_MONGO_SHELL;
    //surround output with only one array
    private boolean exportAsArray = false;
    //place commas between documents
    private boolean commasBetweenDocuments = false;

    /**
     * Creates a JsonExportUnit with null source and target and the format initialized to JSON
     */
    public JsonExportUnit() {
        // Defaults are mongo shell JSON, with no enclosing array and no commas between documents.
        super(t3.utils.export.options.ExportFormat.JSON);
    }

    /**
     * Creates an unit to export documents from the source and to the target as JSON.
     *
     * @param source The source of the export data
     * @param target The target in which the exported data will be stored
     * @param jsonFormat The type of json
     * @param exportAsArray Whether the output is wrapped in an array
     * @param commasBetweenDocuments Whether commas are placed between documents
     */
    public JsonExportUnit(ExportSource source, ExportTarget target,
                          ExportFormat jsonFormat, boolean exportAsArray, boolean commasBetweenDocuments) {
        super(source, target, t3.utils.export.options.ExportFormat.JSON);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    /**
     * Returns the format as a value that describes the type of JSON text output of this unit
     */
    public ExportFormat getJsonFormat() {
        return jsonFormat;
    }

    /**
     * Sets the json options to specific type of JSON
     */
    public void setJsonFormat(ExportFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    /**
     * True to wrap the entire json output in an array. (ie. [document1, document2, ...])
     */
    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    /**
     * True if commas should be used to separate the documents.
     */
    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public DocumentExporter createExecutor(ExportTarget target) {
        // New options are built from the current fields on each call, so later setter calls do not
        // change exporters that were already created.
        JsonOptions jsonOptions = new JsonOptions(jsonFormat);
        jsonOptions.exportAsArray = exportAsArray;
        jsonOptions.commaBetweenDocuments = commasBetweenDocuments;
        // Writes through the container of the target argument, which must be a container target.
        return new ConnectedDocumentExporter(new JsonStreamFormat(jsonOptions), target.getContainer().getWriter());
    }

    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document getSpecificDetails() {
        Document document = new Document();
        // This is the only unit here that reports details. It gives the format's user-friendly
        // name.
        document.append("jsonFormat", jsonFormat.userFriendlyString);
        return document;
    }

    /**
     * Serializes this object to a map that can restored through {@link #readFrom(ExportSource, ExportTarget, Map)}
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("jsonFormat", jsonFormat.name());
        // The flags are stored as Boolean objects. readFrom unboxes them, so a missing key throws
        // NullPointerException.
        map.put("exportAsArray", exportAsArray);
        map.put("commasBetweenDocuments", commasBetweenDocuments);
        return map;
    }

    /**
     * Deserializes a JsonExportUnit from the map produced by {@link #toMap()}
     */
    public static JsonExportUnit readFrom(ExportSource source, ExportTarget target, Map map) {
        // A missing or unknown format name makes valueOf throw.
        ExportFormat jf = ExportFormat.valueOf((String) map.get("jsonFormat"));
        boolean exportAsArray = (Boolean) map.get("exportAsArray");
        boolean commasBetweenDocuments = (Boolean) map.get("commasBetweenDocuments");
        return new JsonExportUnit(source, target, jf, exportAsArray, commasBetweenDocuments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JsonExportUnit that = (JsonExportUnit) o;
        // All three settings take part in equality, in addition to the base fields.
        return exportAsArray == that.exportAsArray && commasBetweenDocuments == that.commasBetweenDocuments && jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }
}
