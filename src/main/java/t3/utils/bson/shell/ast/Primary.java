/*
 * Node for this, super or a class expression as listeners see it, refining PrimaryContext.
 * Listeners get the JsTreeListener primary hooks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * this, super or a class expression.
 */
public class Primary extends PrimaryContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterPrimary(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitPrimary(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is checked first and treats this node as pass-through, just as
        // PrimaryContext does. Only a JsTreeVisitor that is not an AstVisitorBase reaches
        // visitPrimary.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitPrimary(this);
        return visitor.visitChildren(this);
    }
}
