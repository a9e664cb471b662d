package t3.utils.bson.shell.ast;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * Parses shell source into the tree of this package, without printing syntax errors; they are counted
 * in the result and show as error nodes in the tree.
 */
public class ShellParser {

    private final String source;

    public ShellParser(String source) {
        this.source = source;
    }

    /** Parses the source as one expression, such as a stored function "function (x, y) { return x + y; }". */
    public ParseResult parse() {
        return TreeBuilder.parseExpression(newParser());
    }

    /** Parses the source as a script. */
    public ProgramContext parseProgram() {
        return TreeBuilder.parseScript(newParser()).getProgram();
    }

    private t3.utils.shell.parser.antlr.ShellParser newParser() {
        ShellLexer lexer = new ShellLexer(source);
        lexer.removeErrorListeners();
        t3.utils.shell.parser.antlr.ShellParser parser = new t3.utils.shell.parser.antlr.ShellParser(lexer.getTokenStream());
        parser.removeErrorListeners();
        return parser;
    }
}
