package t3.utils.shell.syntax.ast;

import t3.utils.bson.shell.ast.ShellNode;

/**
 * An expression statement: comma separated expressions, each of which may be a chain of calls such as
 * db.c.find(q).limit(n).
 */
public class CallChainContext extends ShellNode {

    /** The expressions of the statement. */
    public ArgumentSequence getArguments() {
        return getRuleContext(ArgumentSequence.class, 0);
    }
}
