/*
 * Literal node for a regular expression. Listeners get the JsTreeListener regex hooks. Visitors
 * are dispatched with AstVisitorBase checked ahead of JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A regular expression literal.
 */
public class RegexLiteral extends LiteralValue {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterRegexLiteral(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitRegexLiteral(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is both an AstVisitorBase and a JsTreeVisitor gets visitPassThrough here
        // and never reaches visitRegexLiteral.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitRegexLiteral(this);
        return visitor.visitChildren(this);
    }
}
