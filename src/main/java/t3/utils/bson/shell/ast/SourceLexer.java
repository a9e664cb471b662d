package t3.utils.bson.shell.ast;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * Tokenizes source for the code formatter.
 */
public class SourceLexer {

    private final String source;
    private boolean shellSyntax;

    public SourceLexer(String source) {
        this.source = source;
    }

    /** Switches the shell-syntax lines ("use x", "show dbs") on or off. */
    public SourceLexer configure(boolean shellSyntax) {
        this.shellSyntax = shellSyntax;
        return this;
    }

    public SourceTokens tokenize() {
        ShellLexer lexer = new ShellLexer(source).setStrict(shellSyntax);
        lexer.removeErrorListeners();
        return new SourceTokens(lexer);
    }
}
