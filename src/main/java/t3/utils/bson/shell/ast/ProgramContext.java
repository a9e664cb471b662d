package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Root of a parsed script.
 */
public class ProgramContext extends ShellNode {
    /** The statement list, or this root when the script has no statements. */
    public ParserRuleContext body() {
        StatementsContext statements = getRuleContext(StatementsContext.class, 0);
        return statements != null ? statements : this;
    }
}
