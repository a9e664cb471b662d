package t3.utils.shell.parser.format;

import org.apache.commons.math3.util.Pair;

import t3.utils.format.CodeFormatter;
import t3.utils.shell.parser.antlr.ShellParser;
import t3.utils.shell.parser.antlr.ShellParserFactory;

/**
 * Formats an IntelliShell script with the code formatter and keeps the caret on the same code.
 */
public class ScriptFormatter {

    /**
     * Returns the formatted text and the caret in it, or null when the text does not parse as a script
     * (shell-syntax lines such as "use x" included), so that the editor keeps the text as it is. The caret
     * stays after the same code: the formatter only moves whitespace and adds semicolons and braces, so it
     * is placed after as many characters other than those.
     */
    public Pair<String, Integer> format(String text, int caret) {
        ShellParser parser = new ShellParserFactory(text).createParser();
        parser.script();
        if (parser.getNumberOfSyntaxErrors() > 0) {
            return null;
        }
        String formatted = CodeFormatter.format(text);
        int count = codeCharacters(text, Math.min(caret, text.length()));
        int position = 0;
        while (position < formatted.length() && count > 0) {
            if (isCode(formatted.charAt(position))) {
                count--;
            }
            position++;
        }
        return new Pair<>(formatted, position);
    }

    private static int codeCharacters(String text, int end) {
        int count = 0;
        for (int i = 0; i < end; i++) {
            if (isCode(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    private static boolean isCode(char c) {
        return !Character.isWhitespace(c) && c != ';' && c != '{' && c != '}';
    }
}
