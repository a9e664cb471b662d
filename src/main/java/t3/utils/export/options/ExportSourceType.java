package t3.utils.export.options;

/**
 * Where the export wizard takes its source from: items of the connection tree, or a find or
 * aggregation query on the clipboard.
 */
public enum ExportSourceType {
    CONNECTION_TREE_ITEM,
    FIND_QUERY,
    AGGREGATE_QUERY
}
