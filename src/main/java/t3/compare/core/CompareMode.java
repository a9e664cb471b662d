package t3.compare.core;

/**
 * Which fields of two matched documents are compared.
 */
public enum CompareMode {
    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS
}
