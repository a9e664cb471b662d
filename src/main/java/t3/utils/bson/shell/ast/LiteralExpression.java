/*
 * Wraps a literal as an expression whose value node is its first LiteralValue child.
 * JsTreeListener and JsTreeVisitor get dedicated hooks. AST visitors have none here and walk down
 * to the LiteralValue, which they pass through.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A literal value.
 */
public class LiteralExpression extends ArgumentContext {
    public LiteralValue getValue() {
        // Returns null when the expression has no LiteralValue child.
        return getRuleContext(LiteralValue.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterLiteralExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitLiteralExpression(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitLiteralExpression(this);
        return visitor.visitChildren(this);
    }
}
