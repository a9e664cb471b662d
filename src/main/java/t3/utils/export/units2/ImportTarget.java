package t3.utils.export.units2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.InsertionMode;

/**
 * Where an import unit writes: a MongoDB connection, database and collection, and what happens to
 * documents already there. Saved flat into the unit's map by {@link #toMap()}.
 */
public class ImportTarget {

    private final UUID connectionId;
    private final String targetDatabase;
    private final String targetCollection;
    private final InsertionMode insertionMode;

    public ImportTarget(UUID connectionId, String targetDatabase, String targetCollection, InsertionMode insertionMode) {
        this.connectionId = connectionId;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.insertionMode = insertionMode;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public UUID getTargetConnectionId() {
        return connectionId;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    /** The keys that the units' fromMap read back. */
    public Map toMap() {
        Map map = new HashMap();
        map.put("connectionUUID", connectionId == null ? null : connectionId.toString());
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("insertionMode", insertionMode.name());
        return map;
    }
}
