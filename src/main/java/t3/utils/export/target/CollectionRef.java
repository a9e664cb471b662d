package t3.utils.export.target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.source.CollectionSource;

/**
 * Represents a reference to a destination collection where document exports will
 * be copied to.
 */
public class CollectionRef {
    //the ID of the connection where the destination collection exists
    private UUID connectionId;
    //the database in which the destination collection exists
    private String databaseName;
    //the name of the destination collection
    private String collectionName;

    /**
     * Initializes a reference to the location of a collection that documents will be copied
     * to.
     *
     * @param connectionId The ID of the connection.
     * @param databaseName The name of the destination collection's containing database.
     * @param collectionName The name of the destination collection.
     */
    public CollectionRef(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Returns a User-Friendly label of the collection reference
     *
     * @return The collection's label
     */
    public String getLabel() {
        // The connection is looked up on every call, so the label follows the connection's current
        // display name. For example, a display name "Local", database "shop" and collection
        // "orders" give "Local > shop > orders".
        return getConnection().getDisplayName() + " > " + databaseName + " > " + collectionName;
    }

    /**
     * Returns a String that represents where to get export targets
     *
     * @return The same value as {@link #getLabel()}
     */
    public String getTargetString() {
        return getLabel();
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Returns the connection of the collection to be exported to
     */
    public Connection2 getConnection() {
        // Only the connection ID is held, and the connection is resolved through the manager on
        // each call.
        return ConnectionManager2.getInstance().getConnection(connectionId);
    }

    /**
     * Determines whether this refers to the same collection as the specified source
     */
    public boolean matches(CollectionSource source) {
        // The fields of this reference are dereferenced first, so they must be non-null. Null
        // values on the source side simply make this return false.
        return connectionId.equals(source.getConnectionId())
            && databaseName.equals(source.getDatabaseName())
            && collectionName.equals(source.getCollectionName());
    }

    public Map toMap() {
        Map map = new HashMap();
        // The UUID is stored as text, and fromMap parses it back with UUID.fromString. A missing
        // key makes that parse throw.
        map.put("connectionId", connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    /**
     * Deserializes a CollectionRef from the map representation produced by {@link #toMap()}
     *
     * @return The CollectionRef corresponding to the parameter
     */
    public static CollectionRef fromMap(Map map) {
        UUID connectionId = UUID.fromString((String) map.get("connectionId"));
        String databaseName = (String) map.get("databaseName");
        String collectionName = (String) map.get("collectionName");
        return new CollectionRef(connectionId, databaseName, collectionName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionRef that = (CollectionRef) o;
        // Two references are equal when the connection ID and both names match. The connection's
        // display name plays no part in equality or in hashCode.
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(databaseName, that.databaseName) && Objects.equals(collectionName, that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName);
    }
}
