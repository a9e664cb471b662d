/*
 * Creates either a formatter with empty newline and indent strings, or one that indents with four
 * spaces per level.
 */
package t3.utils.formatter;

public class FormatterFactory {
    public static Formatter createPlainFormatter() {
        return new NoIndentFormatter();
    }

    public static Formatter createIndentFormatter() {
        return new IndentFormatter();
    }
}
