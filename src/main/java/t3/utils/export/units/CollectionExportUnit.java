package t3.utils.export.units;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.collectionexport.DocumentExporter;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.InsertionMode;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;

/**
 * This type of ExportUnit specifies that the documents should be copied to some collection as the target.
 */
public class CollectionExportUnit extends ExportUnit {
    /**
     * Units built without an insertion mode overwrite existing documents.
     */
    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

    /**
     * Creates a CollectionExportUnit object with null source and target and initializes the format of this unit to
     * COLLECTION.
     */
    public CollectionExportUnit() {
        super(t3.utils.export.options.ExportFormat.COLLECTION);
    }

    /**
     * Creates an ExportUnit for copying the documents to another collection.
     *
     * @param source The export source for the copy operation
     * @param target The target collection of the operation
     * @param insertionMode How the documents should be copied to the collection
     */
    public CollectionExportUnit(ExportSource source, ExportTarget target, InsertionMode insertionMode) {
        super(source, target, t3.utils.export.options.ExportFormat.COLLECTION);
        this.insertionMode = insertionMode;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    @Override
    public DocumentExporter createExecutor(ExportTarget target) {
        // The connection comes from this unit's own target. The database and collection names come
        // from the target argument, so both must be collection targets.
        CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), getTarget().getCollection().getConnection());
        return new DocumentExporterToCollection(copier,
            target.getCollection().getDatabaseName(),
            target.getCollection().getCollectionName(),
            insertionMode);
    }

    @Override
    public String getFileExtension() {
        // Null, because this unit writes to a collection and not to a file.
        return null;
    }

    @Override
    protected Document getSpecificDetails() {
        return null;
    }

    /**
     * Serializes this object to a map that can be restored through {@link ExportUnit#fromMap(Map)}.
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        // The key must match the one readFrom reads. The mode is stored by its enum name.
        map.put("documentInsertionMode", insertionMode.name());
        return map;
    }

    /**
     * Deserializes a CollectionExportUnit from the map produced by #toMap()
     */
    public static CollectionExportUnit readFrom(ExportSource source, ExportTarget target, Map map) {
        // A missing or unknown mode name makes valueOf throw.
        return new CollectionExportUnit(source, target, InsertionMode.valueOf((String) map.get("documentInsertionMode")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CollectionExportUnit that = (CollectionExportUnit) o;
        return insertionMode == that.insertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), insertionMode);
    }
}
