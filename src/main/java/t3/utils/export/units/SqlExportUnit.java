package t3.utils.export.units;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.collectionexport.ConnectedDocumentExporter;
import t3.utils.collectionexport.DocumentExporter;
import t3.utils.tasks.documents.collectionexport.formats.SqlScriptWriter;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * Exports the source's documents as a SQL script written to the target's container.
 */
public class SqlExportUnit extends ExportUnit {
    private SqlExportOptions sqlOptions;

    /**
     * Creates a SqlExportUnit with null source and target and the format initialized to SQL
     */
    public SqlExportUnit(){
        super(t3.utils.export.options.ExportFormat.SQL);
        // Starts with empty options. ExportUnitFactory adds the selected fields, their column
        // mappings and the SQL format.
        sqlOptions = new SqlExportOptions();
    }

    /**
     * Creates an export unit with the specified source and target from/to which documents will be
     * exported to a SQL file.
     *
     * @param source The export source
     * @param target The target in which the outputted file will be saved to
     * @param sqlOptions The options specifying the format and content structure of the file.
     */
    public SqlExportUnit(ExportSource source, ExportTarget target, SqlExportOptions sqlOptions) {
        super(source, target, t3.utils.export.options.ExportFormat.SQL);
        this.sqlOptions = sqlOptions;
    }

    public SqlExportOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlExportOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    /**
     * The script header names the source as its type, then ": ", then the source string, so a
     * source must be set.
     */
    @Override
    public DocumentExporter createExecutor(ExportTarget target) {
        //export as a sql script described by the source
        return new ConnectedDocumentExporter(
            new SqlScriptWriter(getSource().getTypeString() + ": " + getSource().getSourceString(), sqlOptions),
            target.getContainer().getWriter());
    }

    @Override
    public String getFileExtension() {
        return ".sql";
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
        map.put("sqlOptions", sqlOptions.toMap());
        return map;
    }

    /**
     * Deserializes a SqlExportUnit from the map produced by {@link #toMap()}
     */
    public static SqlExportUnit readFrom(ExportSource source, ExportTarget target, Map map) {
        // A missing "sqlOptions" key passes null to SqlExportOptions.fromMap.
        return new SqlExportUnit(source, target, SqlExportOptions.fromMap((Map) map.get("sqlOptions")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlExportUnit that = (SqlExportUnit) o;
        // Equality depends on SqlExportOptions implementing equals.
        return Objects.equals(sqlOptions, that.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }
}
