/*
 * Describes a JSON import from a ContainerTarget source into the connection, database, collection
 * and insertion mode held by an ImportTarget, with a flag for validating the JSON. toMap saves it
 * as a versioned map with the target's entries at the top level. fromMap accepts only version
 * 1.0.0 and raises TaskException for any other version or when ContainerTarget.fromMap returns
 * null.
 */
package t3.utils.export.units2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ExportUnit;
import app.task.TaskException;
import t3.utils.export.ContainerTarget;
import t3.utils.export.InsertionMode;

public class JsonImportUnit extends ExportUnit {

    private static final String VERSION = "1.0.0";

    /**
     * The only mutable setting besides the source, changed through setValidateJson.
     */
    private boolean validateJson;
    private final ImportTarget descriptor;
    private ContainerTarget source;

    public JsonImportUnit(boolean validateJson, ImportTarget descriptor, ContainerTarget source) {
        this.source = source;
        this.validateJson = validateJson;
        this.descriptor = descriptor;
    }

    public boolean isValidateJson() {
        return validateJson;
    }

    public void setValidateJson(boolean validateJson) {
        this.validateJson = validateJson;
    }

    public ImportTarget getDescriptor() {
        return descriptor;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", "1.0.0");
        map.put("type", "JSONImportUnit");
        map.put("source", getSource().toMap());
        map.put("validateJson", validateJson);
        // Target entries are added last, so a same-named key from the target would replace one of
        // the keys above.
        map.putAll(descriptor.toMap());

        return map;

    }

    public static JsonImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        if (version.equals(VERSION)) {

            UUID connectionId = UUID.fromString((String) map.get("connectionUUID"));
            String targetDb = (String) map.get("targetDatabase");
            String targetCollection = (String) map.get("targetCollection");
            // Unboxed from Boolean, so a map without validateJson throws NullPointerException.
            boolean validate = (Boolean) map.get("validateJson");
            InsertionMode mode = InsertionMode.valueOf((String) map.get("insertionMode"));
            ContainerTarget source = ContainerTarget.fromMap((Map) map.get("source"));
            if (source == null) {
                throw new TaskException("JSONImportUnit: null source");
            }
            return new JsonImportUnit(validate, new ImportTarget(connectionId, targetDb, targetCollection, mode), source);
        } else {
            throw new TaskException("JSONImportUnit: invalid file version: " + version);
        }

    }

    @Override
    public String getSummary() {
        // Unlike the CSV and collection summaries, the target line has no connection name, so
        // ConnectionManager2 is not consulted.
        return "Source: " + getSource().toString() +
            "\nTarget: " + descriptor.getTargetDatabase() + "." + descriptor.getTargetCollection();
    }

    public ContainerTarget getSource() {
        return source;
    }

    public void setSource(ContainerTarget source) {
        this.source = source;
    }
}
