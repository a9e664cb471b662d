package t3.dataman.migration;

/**
 * What each element of a new one-to-many array is: a value of one column, an empty object, or an
 * object with a field for every column of the related table.
 */
enum ArrayContentKind {
    FINAL_VALUE,
    EMPTY_OBJECT,
    OBJECT_WITH_AUTO_FIELDS
}
