/*
 * Node for a parenthesized expression. Its listener and visitor calls go only to the
 * JsTreeListener and JsTreeVisitor hooks for it. No AstVisitorBase case exists, so such a visitor
 * walks the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A parenthesized expression. A listener kind that this grammar does not produce.
 */
public class ParenthesizedExpr extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterParenthesizedExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitParenthesizedExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only a JsTreeVisitor gets visitParenthesizedExpr. Every other visitor continues into the
        // children.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitParenthesizedExpr(this);
        return visitor.visitChildren(this);
    }
}
