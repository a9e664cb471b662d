package t3.utils.shell.parser.format;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.math3.util.Pair;

import t3.utils.bson.shell.ast.ParseResult;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.format.CodeFormatter;
import t3.utils.shell.parser.antlr.ShellLexer;
import t3.utils.shell.parser.antlr.ShellLexerFactory;
import t3.utils.shell.parser.antlr.ShellParser;

/**
 * Formats an IntelliShell script with the code formatter and keeps the caret on the same code. The
 * formatter prints only code, so the statements between comments are formatted together, each comment
 * between statements stays on a line of its own and a statement with a comment inside keeps its text.
 */
public class ScriptFormatter {

    /**
     * Returns the formatted text and the caret in it, or null when the text does not parse as a script
     * (shell-syntax lines such as "use x" included), so that the editor keeps the text as it is. The caret
     * stays at the same code: formatting only moves whitespace and adds semicolons and braces, so it is
     * placed after as many characters other than those.
     */
    public Pair<String, Integer> format(String text, int caret) {
        ShellLexer lexer = new ShellLexerFactory(text).createLexer();
        CommonTokenStream tokens = lexer.getTokenStream();
        ShellParser parser = new ShellParser(tokens);
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        ParseResult result = parser.parse();
        if (result.getNumberOfSyntaxErrors() > 0) {
            return null;
        }
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        int chunkStart = -1;
        int chunkEnd = -1;
        ParseTree statements = result.getProgram().body();
        for (int i = 0; i < statements.getChildCount(); i++) {
            if (!(statements.getChild(i) instanceof StatementContext)) {
                continue;
            }
            StatementContext statement = (StatementContext) statements.getChild(i);
            int first = statement.getStart().getTokenIndex();
            int last = statement.getStop().getTokenIndex();
            boolean commented = hasComment(tokens, first, last);
            if (commented || hasComment(tokens, next, first - 1)) {
                appendFormatted(formatted, text, chunkStart, chunkEnd);
                chunkStart = -1;
                appendComments(formatted, tokens, next, first);
            }
            if (commented) {
                formatted.append(text, statement.getStart().getStartIndex(), statement.getStop().getStopIndex() + 1).append('\n');
            } else {
                chunkStart = chunkStart < 0 ? statement.getStart().getStartIndex() : chunkStart;
                chunkEnd = statement.getStop().getStopIndex();
            }
            next = last + 1;
        }
        appendFormatted(formatted, text, chunkStart, chunkEnd);
        appendComments(formatted, tokens, next, tokens.size());
        String script = formatted.toString().trim();
        int end = Math.min(caret, text.length());
        boolean afterCode = end > 0 && isCode(text.charAt(end - 1));
        return new Pair<>(script, caretIn(script, codeCharacters(text, end), afterCode));
    }

    /** Formats the statements from start to end (inclusive), when there are any. */
    private static void appendFormatted(StringBuilder out, String text, int start, int end) {
        if (start >= 0) {
            out.append(CodeFormatter.format(text.substring(start, end + 1))).append('\n');
        }
    }

    private static void appendComments(StringBuilder out, CommonTokenStream tokens, int from, int to) {
        for (int i = from; i < to; i++) {
            Token token = tokens.get(i);
            if (isComment(token)) {
                out.append(token.getText()).append('\n');
            }
        }
    }

    private static boolean hasComment(CommonTokenStream tokens, int from, int to) {
        for (int i = from; i <= to; i++) {
            if (isComment(tokens.get(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isComment(Token token) {
        return token.getType() == ShellLexer.SingleLineComment || token.getType() == ShellLexer.MultiLineComment;
    }

    /**
     * The offset after the given number of code characters; when the caret did not follow code, it moves
     * on past the characters that are not code, up to the next code.
     */
    private static int caretIn(String formatted, int codeCharacters, boolean afterCode) {
        int position = 0;
        while (position < formatted.length() && codeCharacters > 0) {
            if (isCode(formatted.charAt(position))) {
                codeCharacters--;
            }
            position++;
        }
        while (!afterCode && position < formatted.length() && !isCode(formatted.charAt(position))) {
            position++;
        }
        return position;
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
