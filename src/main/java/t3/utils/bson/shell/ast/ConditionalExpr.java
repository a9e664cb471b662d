/*
 * Conditional expression node. A JsTreeListener gets enter and exit calls, the formatter gets
 * visitTernary, and a JsTreeVisitor gets visitConditionalExpr.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A conditional expression.
 */
public class ConditionalExpr extends TernaryContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterConditionalExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitConditionalExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Because this check comes first, a visitor that implements both interfaces prints this
        // node through visitTernary and never calls visitConditionalExpr.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitTernary(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitConditionalExpr(this);
        return visitor.visitChildren(this);
    }
}
