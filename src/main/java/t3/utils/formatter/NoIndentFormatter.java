/*
 * Returns empty newline and indent strings, so no line breaks or indentation are inserted.
 */
package t3.utils.formatter;

public class NoIndentFormatter extends Formatter {
    @Override
    public String getNewLine() {
        return "";
    }

    @Override
    public String getIndent() {
        return "";
    }
}
