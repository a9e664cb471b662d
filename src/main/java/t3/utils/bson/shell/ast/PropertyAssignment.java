/*
 * Object member node for key: value. The key is a PropertyNameContext and the value an
 * ArgumentContext. Callbacks go to the JsTreeListener and JsTreeVisitor hooks for it.
 * AstVisitorBase has no case here and walks the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * key: value.
 */
public class PropertyAssignment extends PropertyItem {
    public PropertyNameContext getKey() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    public ArgumentContext getValue() {
        // PropertyNameContext is a ShellNode, not an ArgumentContext, so the key is never matched
        // here. The first ArgumentContext child is the value.
        return getRuleContext(ArgumentContext.class, 0);
    }

    public ArgumentContext valueExpression() {
        // Same result as getValue.
        return getValue();
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterPropertyAssignment(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitPropertyAssignment(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitPropertyAssignment(this);
        return visitor.visitChildren(this);
    }
}
