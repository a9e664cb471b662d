package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A parsed script or expression with the number of syntax errors the parser reported.
 */
public class ParseResult {

    private final ParserRuleContext tree;
    private final int syntaxErrors;

    public ParseResult(ParserRuleContext tree, int syntaxErrors) {
        this.tree = tree;
        this.syntaxErrors = syntaxErrors;
    }

    /** The root of the tree. */
    public ParseTree getTree() {
        return tree;
    }

    /** The root of the tree as a program. */
    public ProgramContext getProgram() {
        return (ProgramContext) tree;
    }

    /** The expression of an expression parse, or null when the source did not start with one. */
    public ArgumentContext getRoot() {
        return tree.getRuleContext(ArgumentContext.class, 0);
    }

    public int getNumberOfSyntaxErrors() {
        return syntaxErrors;
    }
}
