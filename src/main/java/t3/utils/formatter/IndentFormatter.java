/*
 * Indents with four spaces per nesting level, so depth 2 gives eight spaces, and ends lines with
 * the platform line separator.
 */
package t3.utils.formatter;

import com.google.common.base.Strings;

public class IndentFormatter extends Formatter {
    protected int indentDepth = 0;
    protected final String indentUnit = "    ";
    @Override
    public String getNewLine() {
        return String.format("%n");
    }

    @Override
    public void increaseIndent() {
        indentDepth++;
    }

    @Override
    public void decreaseIndent() {
        // Clamped at zero, so an extra decrease at depth 0 leaves the depth at 0 instead of going
        // negative.
        indentDepth = Math.max(0, indentDepth - 1);
    }

    @Override
    public String getIndent() {
        return Strings.repeat(indentUnit, indentDepth);
    }
}
