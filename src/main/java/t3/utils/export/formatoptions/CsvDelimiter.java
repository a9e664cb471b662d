package t3.utils.export.formatoptions;

/**
 * The field delimiters the CSV options offer by name; any other character is entered as "Other".
 */
public enum CsvDelimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    PIPE('|', "Pipe (|)"),
    SPACE(' ', "Space");

    private final char delimiter;
    private final String description;

    CsvDelimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
