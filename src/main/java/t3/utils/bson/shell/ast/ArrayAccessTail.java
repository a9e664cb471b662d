/*
 * An index suffix as a parse tree node. Enter and exit calls reach only a JsTreeListener.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An index suffix. A listener kind that this grammar does not produce.
 */
public class ArrayAccessTail extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArrayAccessTail(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArrayAccessTail(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A JsTreeVisitor gets its own method; every other visitor, an AstVisitorBase included,
        // only visits the children.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrayAccessTail(this);
        return visitor.visitChildren(this);
    }
}
