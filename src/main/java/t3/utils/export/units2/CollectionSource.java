/*
 * Immutable value that identifies a collection by connection id, database and collection name,
 * created through of or fromMap. Equality and hashing use all three values. toString resolves the
 * connection's display name from ConnectionManager2 on every call. toMap and fromMap round-trip
 * the value with the UUID stored in string form.
 */
package t3.utils.export.units2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;

public final class CollectionSource {
    private final UUID connectionId;
    private final String database;
    private final String collection;

    /**
     * Private, so instances come only from of, which fromMap also uses.
     */
    private CollectionSource(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String toString(){
        // Example: database shop and collection orders on a connection shown as Local give
        // shop.orders@Local; an unknown id puts the placeholder after the @.
        Connection2 connection = ConnectionManager2.getInstance().getConnection(getConnectionId());
        return String.format("%s.%s@%s",
            getDatabase(),
            getCollection(),
            (connection == null) ? "<Connection not found>" : connection.getDisplayName()
        );
    }

    public static CollectionSource of(UUID connectionId, String database, String collection) {
        return new CollectionSource(connectionId, database, collection);
    }

    @Override public int hashCode() {
        return Objects.hash(getConnectionId(), getDatabase(), getCollection());
    }

    @Override public boolean equals(Object obj) {
        return (obj instanceof CollectionSource)
            && Objects.equals(getConnectionId(), ((CollectionSource) obj).getConnectionId())
            && Objects.equals(getDatabase(), ((CollectionSource) obj).getDatabase())
            && Objects.equals(getCollection(), ((CollectionSource) obj).getCollection());
    }

    public Map toMap() {
        Map map = new HashMap();
        // Calls toString on the id, so the id must not be null here.
        map.put("connectionUUID", getConnectionId().toString());
        map.put("database", getDatabase());
        map.put("collection", getCollection());
        return map;
    }

    public static CollectionSource fromMap(Map map) {
        // UUID.fromString throws IllegalArgumentException when the stored string is not a UUID.
        return of(
            UUID.fromString((String) map.get("connectionUUID")),
            (String) map.get("database"),
            (String) map.get("collection")
        );
    }
}
