package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.CommonTokenStream;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * The tokens of a source for the code formatter.
 */
public class SourceTokens extends CommonTokenStream {

    public SourceTokens(ShellLexer lexer) {
        super(lexer);
    }
}
