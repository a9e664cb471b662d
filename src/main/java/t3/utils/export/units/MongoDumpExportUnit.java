package t3.utils.export.units;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.shell.ExportOption;
import t3.utils.collectionexport.DocumentExporter;
import t3.utils.collectionexport.ExportJobFactory;
import t3.utils.connman.Connection2;
import t3.utils.export.ContainerSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * Produces a mongodump of the source, written either as a BSON folder or as an archive, depending
 * on outputLayout.
 */
public class MongoDumpExportUnit extends ExportUnit {
    private ExportFormat outputLayout;
    //options that are applied in addition to the options specified by the source
    private Map otherOptions = new HashMap();

    /**
     * Creates a MongoDumpExportUnit with its export source and target set to null. The export format
     * of this object is initialized to MONGODUMP, the output layout to BSON_FOLDER and GZIP is enabled
     */
    public MongoDumpExportUnit() {
        super(t3.utils.export.options.ExportFormat.MONGODUMP);
        setOutputLayout(ExportFormat.BSON_FOLDER);
        addOption(ExportOption.GZIP);
    }

    /**
     * Creates a MongoDumpExportUnit
     *
     * @param source The export source for the export operation
     * @param target The export target of the export operation
     * @param outputLayout The layout used to organize the output data files
     * @param otherOptions The other options will be used for the export operation
     */
    public MongoDumpExportUnit(
        ExportSource source,
        ExportTarget target,
        ExportFormat outputLayout,
        Map otherOptions) {
        super(source, target, t3.utils.export.options.ExportFormat.MONGODUMP);
        this.outputLayout = outputLayout;
        // The caller's map is stored as it is, so addOption and removeOption on this unit also
        // change that map.
        this.otherOptions = otherOptions;
    }

    /**
     * Creates a DocumentExporter object that will be used for an export.
     * The output is written to the path of the given target's container.
     */
    @Override
    public DocumentExporter createExecutor(ExportTarget target) throws Exception {
        // The source must be a SerializableExportSource and the given target's container must be a
        // ContainerSource, or these casts throw ClassCastException.
        SerializableExportSource source = (SerializableExportSource) getSource();
        Connection2 connection = source.getConnection();
        //create mongodump command builder for the connection
        DumpCommandBuilder builder = DumpCommandBuilder.forConnection(connection);
        //generate the source's settings for export
        ArgumentList field;
        field = source.buildFormatOptions(builder);

        //generate output location from target properties
        Path path = ((ContainerSource) target.getContainer()).getPath();
        //add output target option (either folder output or archive file)
        field.addArgument(builder.createArgument(outputLayout == ExportFormat.BSON_FOLDER ? ExportOption.OUT : ExportOption.ARCHIVE, path.toString()));

        //create parent dir if needed
        path.getParent().toFile().mkdirs();

        //additional dump options
        ((Map<ExportOption, String>) getOtherOptions()).entrySet().stream().map((Map.Entry e) -> builder.createArgument((ExportOption) e.getKey(), (String) e.getValue())).forEach(field::addArgument);

        //create export job
        return new ExportJobFactory(builder, connection, field);
    }

    @Override
    public String getFileExtension() {
        // Only the archive layout gets an extension. The folder layout returns an empty string,
        // not null.
        return outputLayout == ExportFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    public ExportFormat getOutputLayout() {
        return outputLayout;
    }

    public void setOutputLayout(ExportFormat outputLayout) {
        this.outputLayout = outputLayout;
    }

    @Override
    public boolean usesFileOutput() {
        // Any layout other than BSON_FOLDER counts as file output. This overrides the source-based
        // default in ExportUnit.
        return outputLayout != ExportFormat.BSON_FOLDER;
    }

    public Map getOtherOptions() {
        return otherOptions;
    }

    public void addOption(ExportOption option) {
        // A null value marks an option that takes no argument. Adding the same option twice keeps
        // a single entry.
        otherOptions.put(option, null);
    }

    public void removeOption(ExportOption option) {
        otherOptions.remove(option);
    }

    @Override
    protected Document getSpecificDetails() {
        return null;
    }

    /**
     * Serializes this object to a map that can be restored through {@link #readFrom(ExportSource, ExportTarget, Map)}
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("exportFormat", outputLayout.name());
        // Only option names are saved and the values are dropped, so readFrom restores every
        // option with a null value.
        map.put("otherOptions", ((Map<ExportOption, String>) getOtherOptions()).keySet().stream().map(Enum::name).collect(Collectors.toList()));
        return map;
    }

    /**
     * Deserializes a MongoDumpExportUnit from the map produced by #toMap()
     */
    public static MongoDumpExportUnit readFrom(ExportSource source, ExportTarget target, Map map) {
        // An unknown or missing name makes valueOf throw, so saved maps must use the enum constant
        // names.
        ExportFormat outputLayout = ExportFormat.valueOf((String) map.get("exportFormat"));
        Map otherOptions = new HashMap();
        for (String s : (List<String>) map.get("otherOptions")) {
            otherOptions.put(ExportOption.valueOf(s), null);
        }
        return new MongoDumpExportUnit(source, target, outputLayout, otherOptions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MongoDumpExportUnit that = (MongoDumpExportUnit) o;
        return outputLayout == that.outputLayout && Objects.equals(otherOptions, that.otherOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), outputLayout, otherOptions);
    }
}
