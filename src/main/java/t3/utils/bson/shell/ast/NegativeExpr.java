/*
 * Represents unary minus applied to one operand, the first expression child. JsTreeListener and
 * JsTreeVisitor get dedicated hooks, while AST visitors and other visitors simply walk into the
 * operand.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * -value.
 */
public class NegativeExpr extends ArgumentContext {
    public ArgumentContext getOperand() {
        // Returns null if the node has no expression child.
        return getRuleContext(ArgumentContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterNegativeExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitNegativeExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitNegativeExpr(this);
        return visitor.visitChildren(this);
    }
}
