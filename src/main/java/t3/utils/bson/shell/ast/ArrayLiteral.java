/*
 * An expression node that routes listener and JsTreeVisitor calls to the array-literal methods;
 * other listeners are ignored.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An array literal, as the listeners see it.
 */
public class ArrayLiteral extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArrayLiteral(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArrayLiteral(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Without a JsTreeVisitor the children are visited; ArrayLiteralContext adds an
        // AstVisitorBase branch on top of this.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrayLiteral(this);
        return visitor.visitChildren(this);
    }
}
