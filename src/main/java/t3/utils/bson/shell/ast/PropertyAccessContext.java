/*
 * Member access node with the object as the first ArgumentContext child and the member name as a
 * CallName child. AstVisitorBase handles it through visitPropertyAccess.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * object.name or object?.name.
 */
public class PropertyAccessContext extends ArgumentContext {
    /** The object. */
    public ArgumentContext getCallee() {
        // Returns the first ArgumentContext child, which is the object.
        return getRuleContext(ArgumentContext.class, 0);
    }

    /** The member name. */
    public t3.utils.shell.syntax.ast.CallName getExpression() {
        // Returns null when the node has no CallName child.
        return getRuleContext(t3.utils.shell.syntax.ast.CallName.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPropertyAccess(this);
        return visitor.visitChildren(this);
    }
}
