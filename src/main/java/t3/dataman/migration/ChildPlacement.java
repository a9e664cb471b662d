package t3.dataman.migration;

/**
 * Where the fields of a table linked one-to-one go: into a new child object, at the level of the
 * current object, or nowhere yet.
 */
enum ChildPlacement {
    NESTED_OBJECT,
    SAME_LEVEL,
    DO_NOT_ADD
}
