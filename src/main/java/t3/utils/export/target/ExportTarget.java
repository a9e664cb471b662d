package t3.utils.export.target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ContainerTarget;

/**
 * Represents the destination of an {@link t3.utils.export.source.ExportSource} once its processed
 *
 * This can be a file or a collection
 */
public class ExportTarget {
    /**
     * Each constructor sets exactly one of these fields. isCollection tells the two kinds apart
     * only by whether collection is non-null.
     */
    private CollectionRef collection;
    private ContainerTarget container;

    /**
     * Initializes the target as the provided collection reference
     */
    public ExportTarget(CollectionRef collection) {
        this.collection = collection;
    }

    /**
     * Initializes the target as an file output
     *
     * @param container The container where the output data will be exported (ie. location and type of file)
     */
    public ExportTarget(ContainerTarget container) {
        this.container = container;
    }

    public boolean isCollection() {
        return collection != null;
    }

    /**
     * Returns the collection reference
     */
    public CollectionRef getCollection() {
        return collection;
    }

    /**
     * Returns the container target to be used for a file output
     */
    public ContainerTarget getContainer() {
        return container;
    }

    /**
     * Returns the type of target ('COLLECTION' for a collection, otherwise the container's type)
     */
    public String getTypeName() {
        String typeName;
        if(isCollection()) {
            typeName = "COLLECTION";
        }else{
            // For a container target this is the container's own type, not a fixed string.
            typeName = container.getType();
        }
        return typeName;
    }

    /**
     * Serializes this target to a map. The map can be restored using
     * {@link #fromMap(Map)}
     */
    public Map toMap() {
        Map map = new HashMap();
        // Only one key is written, so fromMap tells the kinds apart by whether "collection" is
        // present.
        if(isCollection()) {
            map.put("collection", collection.toMap());
        }else{
            map.put("container", container.toMap());
        }
        return map;
    }

    /**
     * Deserializes the map produced by {@link #toMap()} to a new ExportTarget instance.
     */
    public static ExportTarget fromMap(Map map) {
        // If "collection" is absent, the map is read as a container target. If both keys are
        // absent, null is passed to ContainerTarget.fromMap.
        Object c = map.get("collection");
        if(c == null) {
            return new ExportTarget(ContainerTarget.fromMap((Map) map.get("container")));
        }else{
            return new ExportTarget(CollectionRef.fromMap((Map) c));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportTarget that = (ExportTarget) o;
        return Objects.equals(collection, that.collection) && Objects.equals(container, that.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collection, container);
    }

    public String getSummary() {
        // Collection targets resolve their connection for the label. Container targets use the
        // container's toString.
        return isCollection() ? collection.getLabel() : container.toString();
    }
}
