/*
 * Node for a property with a computed key. A JsTreeListener gets enter and exit calls, the
 * formatter treats it as an index expression, and a JsTreeVisitor gets visitComputedProperty.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A property with a computed key.
 */
public class ComputedProperty extends IndexExpressionContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterComputedProperty(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitComputedProperty(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Through its IndexExpressionContext supertype it goes to visitIndexExpression, so
        // computed keys and index accesses share one formatter method.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitIndexExpression(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitComputedProperty(this);
        return visitor.visitChildren(this);
    }
}
