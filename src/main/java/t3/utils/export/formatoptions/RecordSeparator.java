/*
 * Pairs each line ending a CSV export can put between records with the label shown for it:
 * WINDOWS_LF writes carriage return plus line feed, UNIX_LF a line feed only.
 */
package t3.utils.export.formatoptions;

/**
 * The line endings a CSV export can write between records.
 */
public enum RecordSeparator {
    WINDOWS_LF("\r\n", "Windows (CR LF)"),
    UNIX_LF("\n", "Unix (LF)");

    private final String separator;
    private final String description;

    RecordSeparator(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
