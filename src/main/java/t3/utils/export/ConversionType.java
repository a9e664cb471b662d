package t3.utils.export;

/**
 * The type a CSV column is converted to on import, one per column of {@code CsvOptions}; stored
 * by name.
 */
public enum ConversionType {
}
