/*
 * Models a call expression: the first expression child is the callee and the first ArgumentList
 * child carries the arguments. Several accessor names return the same two children, so code using
 * either naming works. JsTreeListener and JsTreeVisitor get dedicated hooks, while AST visitors
 * fall through to the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A call, callee(arguments) (despite the name, not a member access).
 */
public class MemberExpression extends ArgumentContext {
    /** What is called. */
    public ArgumentContext getObject() {
        return getRuleContext(ArgumentContext.class, 0);
    }

    /**
     * Alias of getObject; both return the same node.
     */
    public ArgumentContext callee() {
        return getObject();
    }

    public ArgumentList getArgumentList() {
        return getRuleContext(ArgumentList.class, 0);
    }

    public ArgumentList argumentList() {
        return getArgumentList();
    }

    /**
     * Despite the plural, returns the same ArgumentList as getArgumentList, or null for a call
     * with no argument list child.
     */
    public ArgumentList getArguments() {
        return getArgumentList();
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterMemberExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitMemberExpression(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitMemberExpression(this);
        return visitor.visitChildren(this);
    }
}
