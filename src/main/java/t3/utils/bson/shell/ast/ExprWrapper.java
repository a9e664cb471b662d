/*
 * Parenthesised expression node, an ArgumentContext, that reports to a JsTreeListener and a
 * JsTreeVisitor through callbacks named for it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * ( expressions ).
 */
public class ExprWrapper extends ArgumentContext {
    /** The expressions inside the parentheses. */
    public Arguments getExpr() {
        // Takes the first Arguments child; null when the parentheses hold no Arguments node.
        return getRuleContext(Arguments.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterExprWrapper(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitExprWrapper(this);
    }

    /**
     * There is no AstVisitorBase branch, so such a visitor, unless it is also a JsTreeVisitor,
     * just visits the children, parenthesis tokens included.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitExprWrapper(this);
        return visitor.visitChildren(this);
    }
}
