/*
 * Node for a logical or, a refinement of LogicalExpressionContext. Listeners get the
 * JsTreeListener or-hooks. Visitors are dispatched with AstVisitorBase ahead of JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * a || b.
 */
public class OrExpr extends LogicalExpressionContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterOrExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitOrExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Because this test comes first, visitOrExpr is reached only by a JsTreeVisitor that is
        // not also an AstVisitorBase.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitOrExpr(this);
        return visitor.visitChildren(this);
    }
}
