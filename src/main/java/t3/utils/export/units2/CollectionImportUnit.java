/*
 * Describes a unit that imports one collection, identified by a CollectionSource, into the
 * connection, database and collection held by an ImportTarget. toMap places the target's entries
 * at the top level beside version, type and source. fromMap reads connectionUUID, targetDatabase,
 * targetCollection and insertionMode back from that same level.
 */
package t3.utils.export.units2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ExportUnit;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.InsertionMode;

public class CollectionImportUnit extends ExportUnit {
    private static final String VERSION = "1.0.0";

    private final ImportTarget descriptor;
    private CollectionSource source;

    public CollectionImportUnit(ImportTarget descriptor, CollectionSource source) {
        this.source = source;
        this.descriptor = descriptor;
    }


    public ImportTarget getDescriptor() {
        return descriptor;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("type", "CollectionImportUnit");
        map.put("source", getSource().toMap());
        // putAll runs after the fixed keys, so a target entry with the same name would replace one
        // of them.
        map.putAll(descriptor.toMap());
        return map;
    }

    public static CollectionImportUnit fromMap(Map json) {
        String version = (String) json.get("version");
        if (version.equals(VERSION)) {
            UUID connectionId = UUID.fromString((String) json.get("connectionUUID"));
            String targetDb = (String) json.get("targetDatabase");
            String targetCollection = (String) json.get("targetCollection");
            InsertionMode mode = InsertionMode.valueOf((String) json.get("insertionMode"));
            CollectionSource source = CollectionSource.fromMap((Map) json.get("source"));
            ImportTarget descriptor = new ImportTarget(connectionId, targetDb, targetCollection, mode);
            return new CollectionImportUnit(descriptor, source);
        }
        // Unlike the other import units, an unknown version raises UnsupportedOperationException,
        // not TaskException.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSummary() {
        // The connection is resolved on each call; if no connection has the id, the summary shows
        // a placeholder instead of its display name.
        Connection2 connection = ConnectionManager2.getInstance().getConnection(descriptor.getConnectionId());

        return "Source: " + getSource().toString() +
            "\nTarget: " + descriptor.getTargetDatabase() +
            "." + descriptor.getTargetCollection() + '@' + ((connection == null) ? "<Connection not found>" : connection.getDisplayName());
    }

    public CollectionSource getSource() {
        return source;
    }

    public void setSource(CollectionSource source) {
        this.source = source;
    }
}
