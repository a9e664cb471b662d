package t3.utils.shell.syntax.ast;

import t3.utils.bson.shell.ast.EmptyStmt;
import t3.utils.bson.shell.ast.ShellNode;

/**
 * A statement of the shell script tree, as the command splitter reads it: an expression statement, a lone
 * terminator or any other statement.
 */
public class ExpressionContext extends ShellNode {

    /** The expression statement, or null when the statement is of another kind. */
    public CallChainContext getCallChain() {
        return getRuleContext(CallChainContext.class, 0);
    }

    /** The lone semicolon when the statement is only that, else null. */
    public EmptyStmt getTerminator() {
        return getRuleContext(EmptyStmt.class, 0);
    }
}
