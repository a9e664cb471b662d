package t3.utils.shell.syntax.ast;

import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.bson.shell.ast.ShellNode;

/**
 * The name after the dot of a member access, such as find in db.c.find.
 */
public class CallName extends ShellNode {

    /** The name token. */
    public TerminalNode getIdentifier() {
        return tokenAt(getChildCount() - 1);
    }
}
