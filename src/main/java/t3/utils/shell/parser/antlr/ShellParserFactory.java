package t3.utils.shell.parser.antlr;

import org.antlr.v4.runtime.ConsoleErrorListener;

/**
 * Makes a ShellParser that reports no errors on the console; they are counted and go to any listener added.
 */
public class ShellParserFactory {

    private final ShellLexer lexer;

    public ShellParserFactory(ShellLexer lexer) {
        this.lexer = lexer;
    }

    public ShellParserFactory(String text) {
        this(new ShellLexerFactory(text).createLexer());
    }

    public ShellParser createParser() {
        ShellParser parser = new ShellParser(lexer.getTokenStream());
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        return parser;
    }
}
