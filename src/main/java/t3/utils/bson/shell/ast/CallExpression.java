/*
 * Member-access node with accessors for its object and its name. A JsTreeListener gets enter and
 * exit calls, the formatter gets visitPropertyAccess, and a JsTreeVisitor gets
 * visitCallExpression.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A member access, object.name (despite the name, not a call).
 */
public class CallExpression extends PropertyAccessContext {
    public t3.utils.shell.syntax.ast.CallName getName() {
        // Returns the first child that is a CallName, or null when there is none.
        return getRuleContext(t3.utils.shell.syntax.ast.CallName.class, 0);
    }

    public ArgumentContext getObject() {
        // Returns the first ArgumentContext child. It is null when the object part is some other
        // kind of node.
        return getRuleContext(ArgumentContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterCallExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitCallExpression(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Routed like any PropertyAccessContext, so the formatter has no call-specific hook for
        // this node.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPropertyAccess(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitCallExpression(this);
        return visitor.visitChildren(this);
    }
}
