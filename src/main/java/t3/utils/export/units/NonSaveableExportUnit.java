package t3.utils.export.units;

import org.bson.Document;

import t3.utils.collectionexport.DocumentExporter;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * Represents an unit whose source cannot be saved. It has no target and no format and is always invalid.
 */
public class NonSaveableExportUnit extends ExportUnit {

    /**
     * Creates a unit that only stores its source
     */
    public NonSaveableExportUnit(ExportSource source) {
        // Target and format stay null, so toMap writes only the source. fromMap rebuilds this unit
        // from the source alone.
        super(source, null, null);
    }

    @Override
    public DocumentExporter createExecutor(ExportTarget target) throws Exception {
        // There is nothing to run, so no exporter is created and null is returned.
        return null;
    }

    @Override
    public String getFileExtension() {
        return null;
    }

    @Override
    protected Document getSpecificDetails() {
        return null;
    }

    /**
     * Always returns true because this unit is just a marker for source unit that cannot be saved
     */
    @Override
    public boolean isInvalid() {
        return true;
    }
}
