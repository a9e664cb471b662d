/*
 * Tags stored under the "type" key when sources write themselves to maps.
 */
package t3.utils.export.source;

public enum SourceType {
    AGGREGATION_QUERY,
    COLLECTION,
    COLLECTIONS_NODE,
    DATABASE,
    FIND_QUERY,
    GRID_FS_NODE,
    SERVER,
    SYSTEM_COLLECTIONS_NODE,
    VIEWS_NODE,
    NON_SAVEABLE

}
