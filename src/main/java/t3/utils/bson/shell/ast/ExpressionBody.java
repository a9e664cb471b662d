/*
 * Arrow-function expression body node that reports only to a JsTreeListener and a JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The expression body of an arrow function.
 */
public class ExpressionBody extends ShellNode {
    /**
     * Listeners of any other type are skipped on entry and exit.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterExpressionBody(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitExpressionBody(this);
    }

    /**
     * Other visitors, an AstVisitorBase among them unless it is also a JsTreeVisitor, visit the
     * body's children.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitExpressionBody(this);
        return visitor.visitChildren(this);
    }
}
