package t3.utils.shell.parser.antlr;

import org.antlr.v4.runtime.ConsoleErrorListener;

/**
 * Makes a ShellLexer over a text that reports no errors on the console, optionally with the shell-syntax
 * lines ("use x", "show dbs", "help admin") on.
 */
public class ShellLexerFactory {

    private final String text;
    private boolean relaxed;

    public ShellLexerFactory(String text) {
        this.text = text;
    }

    public ShellLexerFactory relaxed(boolean relaxed) {
        this.relaxed = relaxed;
        return this;
    }

    public ShellLexer createLexer() {
        ShellLexer lexer = new ShellLexer(text).setStrict(relaxed);
        lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
        return lexer;
    }
}
