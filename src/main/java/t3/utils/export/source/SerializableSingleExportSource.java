/*
 * Adds a database name and a collection name to a serializable source, so that it names exactly
 * one collection and isSingleSource is true. Both names join the connection id in toMap, equals
 * and hashCode, and in the "label > database > collection" source string. Names are stored as
 * given, including null.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public abstract class SerializableSingleExportSource extends SerializableExportSource implements SchemaProvider{
    protected String databaseName;
    protected String collectionName;

    public SerializableSingleExportSource(UUID connectionId, String databaseName, String collectionName) {
        super(connectionId);
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    @Override
    public String getSourceString() {
        // For example, label "local", database "shop" and collection "orders" give "local > shop >
        // orders".
        return getConnection().getLabel()
                + " > "
                + databaseName
                + " > "
                + collectionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares the connection id, so all three fields must match.
        if (!super.equals(o)) return false;
        SerializableSingleExportSource that = (SerializableSingleExportSource) o;
        return Objects.equals(databaseName, that.databaseName)
                && Objects.equals(collectionName, that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), databaseName, collectionName);
    }

    @Override
    public String toString() {
        return "SerializableSingleExportSource{" +
                "databaseName='" + databaseName + '\'' +
                ", collectionName='" + collectionName + '\'' +
                "} " + super.toString();
    }
}
