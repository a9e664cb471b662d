/*
 * Node for a parenthesized switch value. It only forwards listener and visitor calls to the
 * JsTreeListener and JsTreeVisitor hooks for it. Other visitors walk the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A parenthesized switch value.
 */
public class ParenExpr extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterParenExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitParenExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitParenExpr(this);
        // An AstVisitorBase is not special-cased here, so it visits the children.
        return visitor.visitChildren(this);
    }
}
