/*
 * Sends tree walks at a shorthand-property node to the matching callback: JsTreeListener
 * enter/exit hooks, visitShorthandProperty for a JsTreeVisitor, and plain child traversal for any
 * other visitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A property given by a variable name alone.
 */
public class ShorthandProperty extends PropertyItem {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterShorthandProperty(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitShorthandProperty(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // No AstVisitorBase branch here, so such a visitor lands in visitShorthandProperty only if
        // it is also a JsTreeVisitor, and otherwise in visitChildren.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitShorthandProperty(this);
        return visitor.visitChildren(this);
    }
}
