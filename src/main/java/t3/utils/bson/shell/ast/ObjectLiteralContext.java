/*
 * Object literal node whose braced properties sit in a ClassBodyContext child. Callbacks go to the
 * JsTreeListener and JsTreeVisitor hooks for object literals. Any other visitor walks the
 * children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An object literal.
 */
public class ObjectLiteralContext extends ArgumentContext {
    /** The braced properties. */
    public ClassBodyContext getBody() {
        // Index 0 picks the first ClassBodyContext child. ANTLR returns null when the literal has
        // no such child.
        return getRuleContext(ClassBodyContext.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterObjectLiteralContext(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitObjectLiteralContext(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitObjectLiteralContext(this);
        return visitor.visitChildren(this);
    }
}
