/*
 * Tree node for new.target. It forwards listener and visitor callbacks to the JsTreeListener and
 * JsTreeVisitor hooks named after it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * new.target.
 */
public class NewTarget extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterNewTarget(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitNewTarget(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitNewTarget(this);
        // Any visitor that is not a JsTreeVisitor just walks this node's children. Any listener
        // that is not a JsTreeListener gets no enter or exit call.
        return visitor.visitChildren(this);
    }
}
