/*
 * Describes a BSON import task unit made of a container source, a list of SourceTargetDescriptor
 * pairs and the format options. toMap saves it as a versioned map, and fromMap accepts only
 * version 1.0.0, raising TaskException for any other version. The no-argument constructor leaves
 * the source null, and toMap handles that by omitting the source key.
 */
package t3.utils.export.units2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.ExportUnit;
import app.task.TaskException;
import t3.utils.export.ContainerSource;
import t3.utils.export.ContainerTarget;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

public class BsonImportUnit extends ExportUnit {

    private static final String VERSION = "1.0.0";

    /**
     * Initialized here for the no-argument constructor; the other constructors overwrite it with
     * the argument they are given.
     */
    private ArgumentList formatOptions = new ArgumentList(null);
    /**
     * Raw list whose elements toMap casts to SourceTargetDescriptor.
     */
    private List sourceTargetDescriptors;
    private ContainerSource source;

    public BsonImportUnit() {
        this.source = null;
        sourceTargetDescriptors = new ArrayList();
    }

    /**
     * Converts the path into a ContainerSource and delegates to the main constructor.
     */
    public BsonImportUnit(Path source, ArgumentList formatOptions, List sourceTargetDescriptors) {
        this(ContainerSource.fromPath(source), formatOptions, sourceTargetDescriptors);
    }

    public BsonImportUnit(ContainerSource source, ArgumentList formatOptions, List sourceTargetDescriptors) {
        this.source = source;
        this.formatOptions = formatOptions;
        this.sourceTargetDescriptors = sourceTargetDescriptors;
    }

    public ArgumentList getFormatOptions() {
        return formatOptions;
    }

    public void setFormatOptions(ArgumentList formatOptions) {
        this.formatOptions = formatOptions;
    }


    public List getSourceTargetDescriptors() {
        return sourceTargetDescriptors;
    }

    /**
     * Validity is decided entirely by the format options.
     */
    public boolean isOptionsValid() {
        return formatOptions.isValid();
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();

        map.put("version", "1.0.0");
        map.put("type", "BSONImportUnit");
        if (source != null) {
            map.put("source", getSource().toMap());
        }
        map.put("options", formatOptions.toMap());
        List l = new ArrayList();

        // Each descriptor is stored as its own four-key map, in list order.
        for (Object sourceTargetDescriptor : sourceTargetDescriptors) {
            SourceTargetDescriptor sourceTargetDescriptor1 = (SourceTargetDescriptor) sourceTargetDescriptor;
            l.add(sourceTargetDescriptor1.toMap());
        }
        map.put("sourceTargetDescriptors", l);

        return map;
    }

    public static BsonImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        // equals is called on the stored value, so a map without a version key throws
        // NullPointerException rather than TaskException.
        if (version.equals(VERSION)) {
            ContainerSource source = ContainerSource.fromMap((Map) map.get("source"));
            ArgumentList args = ArgumentList.fromMap((Map) map.get("options"));
            List sd = new ArrayList();
            for (Map m : (List<Map>) map.get("sourceTargetDescriptors")) {
                sd.add(SourceTargetDescriptor.fromMap(m));
            }

            return new BsonImportUnit(source, args, sd);

        } else {
            throw new TaskException("BSONImportUnit: invalid file version: " + version);
        }
    }

    @Override
    public String getSummary() {
        return "";
    }

    /**
     * Returns the ContainerSource field through its ContainerTarget type.
     */
    public ContainerTarget getSource() {
        return source;
    }

    public void setSource(ContainerSource source) {
        this.source = source;
    }
}
