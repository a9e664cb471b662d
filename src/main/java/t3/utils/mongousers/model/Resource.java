/*
 * Describes what a privilege applies to, in one of three shapes: the cluster, any resource, or a
 * database and collection pair. The constructor is private, so instances come only from the three
 * factories. The cluster and any-resource factories set exactly one flag and leave database and
 * collection null. Only of fills in names, and toString checks the flags in that order before
 * reading them.
 */
package t3.utils.mongousers.model;

/**
 * The resource a privilege applies to: the cluster, any resource, or a database and collection
 * (an empty name stands for all databases or all collections).
 */
public class Resource {

    private final boolean cluster;
    private final boolean anyResource;
    private final String database;
    private final String collection;

    private Resource(boolean cluster, boolean anyResource, String database, String collection) {
        this.cluster = cluster;
        this.anyResource = anyResource;
        this.database = database;
        this.collection = collection;
    }

    public static Resource clusterResource() {
        return new Resource(true, false, null, null);
    }

    public static Resource anyResource() {
        return new Resource(false, true, null, null);
    }

    public static Resource of(String database, String collection) {
        return new Resource(false, false, database, collection);
    }

    public boolean isCluster() {
        return cluster;
    }

    public boolean isAnyResource() {
        return anyResource;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String toString() {
        if (cluster) {
            return "cluster";
        }
        if (anyResource) {
            return "any resource";
        }
        // Reached only for resources from of, so database and collection must be non-null here; an
        // empty name prints as a wildcard, e.g. of("", "users") reads "<all databases>.users".
        return (database.isEmpty() ? "<all databases>" : database) + "."
                + (collection.isEmpty() ? "<all collections>" : collection);
    }
}
