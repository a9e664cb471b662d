package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A node whose children are printed as they are.
 */
public class DelegatedContext extends ShellNode {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitDelegated(this);
        return visitor.visitChildren(this);
    }
}
