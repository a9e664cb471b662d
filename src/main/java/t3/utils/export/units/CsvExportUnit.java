package t3.utils.export.units;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.collectionexport.ConnectedDocumentExporter;
import t3.utils.collectionexport.DocumentExporter;
import t3.utils.tasks.documents.collectionexport.formats.CsvStreamFormat;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * This type of ExportUnit specifies that the documents should be exported to some file in CSV format.
 */
public class CsvExportUnit extends ExportUnit {
    /**
     * Units from the no-argument constructor start with default options. ExportUnitFactory then
     * fills in selectedFields.
     */
    private CsvOptions csvOptions = new CsvOptions();

    /**
     * Creates CsvExportUnit with null source and target, and the format initialized to CSV
     */
    public CsvExportUnit() {
        super(t3.utils.export.options.ExportFormat.CSV);
    }

    /**
     * Creates a ExportUnit for exporting documents from their source to a CSV file
     *
     * @param source The export source of this unit
     * @param target The target to save the new file to.
     * @param csvOptions The options for exporting to a CSV file
     */
    public CsvExportUnit(ExportSource source, ExportTarget target, CsvOptions csvOptions) {
        super(source, target, t3.utils.export.options.ExportFormat.CSV);
        // The options object is kept by reference, not copied.
        this.csvOptions = csvOptions;
    }

    /**
     * Writes through the container of the target argument. A collection target has no container,
     * so it would fail here with a NullPointerException.
     */
    @Override
    public DocumentExporter createExecutor(ExportTarget target) {
        //export to the CSV format configured by parameters
        return new ConnectedDocumentExporter(
            new CsvStreamFormat(csvOptions), target.getContainer().getWriter());
    }

    @Override
    public String getFileExtension() {
        return ".csv";
    }

    /**
     * Returns the CSV specific options for this export
     */
    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    /**
     * Sets the options for the output CSV data.
     */
    public void setCsvOptions(CsvOptions csvOptions) {
        this.csvOptions = csvOptions;
    }

    @Override
    protected Document getSpecificDetails() {
        return null;
    }

    /**
     * Serializes this object to a map that can restored through {@link #readFrom(ExportSource, ExportTarget, Map)}
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("csvOptions", csvOptions.toMap());
        return map;
    }

    /**
     * Deserializes a CsvExportUnit from the map produced by {@link #toMap()}
     */
    public static CsvExportUnit readFrom(ExportSource source, ExportTarget target, Map map) {
        // A missing "csvOptions" key passes null to CsvOptions.fromMap.
        return new CsvExportUnit(source, target, CsvOptions.fromMap((Map) map.get("csvOptions")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CsvExportUnit that = (CsvExportUnit) o;
        // Equality depends on CsvOptions implementing equals.
        return Objects.equals(csvOptions, that.csvOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), csvOptions);
    }
}
