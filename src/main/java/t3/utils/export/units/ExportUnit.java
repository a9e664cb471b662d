package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.collectionexport.DocumentExporter;
import t3.utils.export.options.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.NonSaveableSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.source.SourceType;
import t3.utils.export.target.ExportTarget;

/**
 * Encapsulates a single export operation of export source to an export target
 */
public abstract class ExportUnit {
    //the source of the export data
    private ExportSource source;
    //the target of the exported data
    private ExportTarget target;

    /**
     * The format of output created by this unit
     */
    protected ExportFormat format;

    /**
     * Creates an ExportUnit with the specified format and leaves the export source and target to be null
     *
     * @param format The format the export unit will output to
     */
    public ExportUnit(ExportFormat format) {
        this.format = format;
    }

    /**
     * Creates an ExportUnit from the source and target.
     */
    protected ExportUnit(ExportSource source, ExportTarget target, ExportFormat format) {
        this.source = source;
        this.target = target;
        this.format = format;
    }

    public ExportSource getSource() {
        return source;
    }

    public ExportTarget getTarget() {
        return target;
    }

    public void setSource(ExportSource source) {
        this.source = source;
    }

    public void setTarget(ExportTarget target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    /**
     * Creates an exporter to be used for a possibly partial export operation to the target
     *
     * @param target This may vary from the target of this unit. Specifies the location where the exported documents
     *               will be stored to at the end of the operation.
     */
    public abstract DocumentExporter createExecutor(ExportTarget target) throws Exception;

    /**
     * Returns the extension that will be apended to the file path of the output by this export unit
     *
     * @return The file extension includeing the period (ie. ".txt", ".csv")
     */
    public abstract String getFileExtension();

    /**
     * Returns whether the output goes to a file; by default this is decided by the source
     */
    public boolean usesFileOutput() {
        // Subclasses with a fixed output kind override this method.
        return source.isSingleSource();
    }

    /**
     * Creates a document from this object that provides information about the export parameters
     */
    public Document toDocument() {
        Document document = new Document();
        // Needs both source and target. unitSpecificDetails is null for units that return none.
        document.append("sourceType", source.getTypeString());
        document.append("target", target.getTypeName());
        document.append("exportFormat", format.getDescriptionTitle());
        document.append("unitSpecificDetails", getSpecificDetails());
        return document;
    }

    protected abstract Document getSpecificDetails();

    /**
     * Serializes this object to a map that can be restored through {@link #fromMap(Map)}.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("source", source.toMap());
        // Source is always written, while target and format may be absent. That is how a
        // NonSaveableExportUnit, which has neither, is stored.
        if(target != null) map.put("target", target.toMap());
        if(format != null) map.put("format", format.name());
        return map;
    }

    /**
     * Restores a unit from the map produced by {@link #toMap()}.
     */
    public static ExportUnit fromMap(Map map) {
        Map sourceMap = (Map) map.get("source");
        // The source map must carry "type". A NON_SAVEABLE source returns before target and format
        // are read, matching what toMap leaves out for it.
        SourceType st = SourceType.valueOf((String) sourceMap.get("type"));
        if(st.equals(SourceType.NON_SAVEABLE)) {
            return new NonSaveableExportUnit(NonSaveableSource.fromMap(sourceMap));
        }
        SerializableExportSource source = SerializableExportSource.deserialize(st, sourceMap);
        // All other units need a "target" entry. A missing one makes ExportTarget.fromMap fail on
        // null.
        ExportTarget target = ExportTarget.fromMap((Map) map.get("target"));
        ExportFormat f = ExportFormat.valueOf((String) map.get("format"));
        // Each subclass's readFrom reads the extra keys written by its own toMap.
        switch (f){
            case SQL:
                return SqlExportUnit.readFrom(source, target, map);
            case CSV:
                return CsvExportUnit.readFrom(source, target, map);
            case MONGODUMP:
                return MongoDumpExportUnit.readFrom(source, target, map);
            case COLLECTION:
                return CollectionExportUnit.readFrom(source, target, map);
            case JSON:
                return JsonExportUnit.readFrom(source, target, map);
            default:
                // Reached for any format constant that has no unit type listed above.
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportUnit that = (ExportUnit) o;
        // Subclasses call this first and then compare their own fields. The getClass check keeps
        // different unit types unequal even when source, target and format match.
        return Objects.equals(source, that.source) && Objects.equals(target, that.target) && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }

    /**
     * Returns true if there was a problem specifying the export source, target, or specific
     * options for this unit.
     */
    public boolean isInvalid() {
        // Units are valid by default. Only NonSaveableExportUnit overrides this.
        return false;
    }
}
