/*
 * Literal node for null. Listeners reach only the JsTreeListener hooks. Visitors are dispatched by
 * type, with AstVisitorBase checked before JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * null.
 */
public class NullLiteral extends LiteralValue {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterNullLiteral(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitNullLiteral(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first, so a visitor that is both kinds gets visitPassThrough
        // and never visitNullLiteral.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitNullLiteral(this);
        return visitor.visitChildren(this);
    }
}
