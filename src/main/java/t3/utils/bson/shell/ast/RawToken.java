/*
 * Literal node for the raw word after a shell command. Listeners get the JsTreeListener raw-token
 * hooks. Visitors are dispatched with AstVisitorBase ahead of JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The raw argument of a shell line, such as dbs in "show dbs".
 */
public class RawToken extends LiteralValue {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterRawToken(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitRawToken(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // As with the other literals, AstVisitorBase wins over JsTreeVisitor, so visitRawToken
        // runs only for a JsTreeVisitor that is not an AstVisitorBase.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitRawToken(this);
        return visitor.visitChildren(this);
    }
}
