/*
 * Node for a postfix operator. Listener and visitor calls reach only the JsTreeListener and
 * JsTreeVisitor hooks for it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A postfix operator. A listener kind that this grammar does not produce.
 */
public class PostfixOp extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterPostfixOp(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitPostfixOp(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A JsTreeVisitor gets visitPostfixOp. Every other visitor, including AstVisitorBase,
        // simply walks the children.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitPostfixOp(this);
        return visitor.visitChildren(this);
    }
}
