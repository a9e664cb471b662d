/*
 * Template string expression node whose callbacks go to JsTreeListener and JsTreeVisitor only,
 * while other listeners are ignored.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A template string.
 */
public class TemplateLiteral extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterTemplateLiteral(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitTemplateLiteral(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // There is no AstVisitorBase branch here, so such a visitor falls through to visitChildren
        // unless it is also a JsTreeVisitor.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitTemplateLiteral(this);
        return visitor.visitChildren(this);
    }
}
