package t3.utils.bson.shell.ast;

/**
 * Parses the tokens of a source into a script tree for the code formatter.
 */
public class SourceParser {

    private final SourceTokens tokens;

    public SourceParser(SourceTokens tokens) {
        this.tokens = tokens;
    }

    public ParseResult parse() {
        t3.utils.shell.parser.antlr.ShellParser parser = new t3.utils.shell.parser.antlr.ShellParser(tokens);
        parser.removeErrorListeners();
        return TreeBuilder.parseScript(parser);
    }
}
