/*
 * Statement node of any kind that extends the ExpressionContext of t3.utils.shell.syntax.ast, not
 * the ExpressionContext of this package, and adds JsTreeListener and JsTreeVisitor hooks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A statement of any kind.
 */
public class Expression extends t3.utils.shell.syntax.ast.ExpressionContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitExpression(this);
    }

    /**
     * Only a JsTreeVisitor gets visitExpression; other visitors visit the children.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitExpression(this);
        return visitor.visitChildren(this);
    }
}
