/*
 * Node for the four equality operators; an AstVisitorBase treats it with visitPassThrough, like
 * its EqualityExpressionContext parent, and a JsTreeListener and a JsTreeVisitor get equality
 * callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * a == b, a != b, a === b or a !== b.
 */
public class EqualityExpr extends EqualityExpressionContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterEqualityExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitEqualityExpr(this);
    }

    /**
     * A visitor implementing both interfaces takes visitPassThrough, because that branch is
     * checked first.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitEqualityExpr(this);
        return visitor.visitChildren(this);
    }
}
