/*
 * Describes a CSV import made of a ContainerTarget source, the CsvOptions used to read it and an
 * ImportTarget naming the destination connection, database, collection and insertion mode. toMap
 * saves it as a versioned map with the target's entries at the top level. fromMap accepts only
 * version 1.0.0 and rejects a missing source or missing options with TaskException. getSummary
 * joins the source, the target and the options' display text.
 */
package t3.utils.export.units2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ExportUnit;
import app.task.TaskException;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.ContainerTarget;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvImportUnit extends ExportUnit {

    private static final String VERSION = "1.0.0";

    private final CsvOptions csvOptions;
    private final ImportTarget descriptor;
    private ContainerTarget source;

    public CsvImportUnit(ImportTarget descriptor, ContainerTarget source, CsvOptions options) {
        this.source = source;
        this.descriptor = descriptor;
        this.csvOptions = options;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", "1.0.0");
        map.put("type", "CSVImportUnit");
        map.put("source", getSource().toMap());
        map.put("csvOptions", csvOptions.toMap());
        // Merged at the top level, where fromMap reads connectionUUID, targetDatabase,
        // targetCollection and insertionMode.
        map.putAll(descriptor.toMap());

        return map;
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public ImportTarget getDescriptor() {
        return descriptor;
    }

    public static CsvImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        if (version.equals(VERSION)) {
            // The id and insertion mode are parsed before the null checks below, so a malformed id
            // or unknown mode fails first with IllegalArgumentException from UUID or valueOf.
            UUID connectionId = UUID.fromString((String) map.get("connectionUUID"));
            String targetDb = (String) map.get("targetDatabase");
            String targetCollection = (String) map.get("targetCollection");
            InsertionMode mode = InsertionMode.valueOf((String) map.get("insertionMode"));
            ContainerTarget source = ContainerTarget.fromMap((Map) map.get("source"));
            CsvOptions csvOptions = CsvOptions.fromMap((Map) map.get("csvOptions"));
            // Checks the parsed results, so these errors are raised whenever fromMap on the source
            // or options returns null.
            if (source == null) {
                throw new TaskException("CSVImportUnit: null source");
            }
            if (csvOptions == null) {
                throw new TaskException("CSVImportUnit: null CSV Options");
            }
            return new CsvImportUnit(new ImportTarget(connectionId, targetDb, targetCollection, mode), source, csvOptions);
        } else {
            throw new TaskException("CSVImportUnit: invalid file version: " + version);
        }
    }

    @Override
    public String getSummary() {
        // If no connection has the stored id, the summary shows a placeholder instead of the
        // display name.
        Connection2 connection = ConnectionManager2.getInstance().getConnection(descriptor.getConnectionId());

        return "Source: " + getSource().toString() +
            "\nTarget: " + descriptor.getTargetDatabase() +
            "." + descriptor.getTargetCollection() + '@' + ((connection == null) ? "<Connection not found>" : connection.getDisplayName()) +
            "\n\nOptions:" +
            csvOptions.toDisplayString();

    }

    public ContainerTarget getSource() {
        return source;
    }

    public void setSource(ContainerTarget source) {
        this.source = source;
    }
}
