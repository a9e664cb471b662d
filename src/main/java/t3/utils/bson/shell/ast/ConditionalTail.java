/*
 * Parse tree node for the ? a : b tail of a conditional; it routes walker and visitor calls to the
 * JsTreeListener and JsTreeVisitor methods named for it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The ? a : b part of a conditional. A listener kind that this grammar does not produce.
 */
public class ConditionalTail extends ShellNode {
    /**
     * A listener that is not a JsTreeListener gets no callback on entry or exit.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterConditionalTail(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitConditionalTail(this);
    }

    /**
     * Visitors other than a JsTreeVisitor visit the children instead; the cast to T is unchecked,
     * so a mismatched result type fails at the caller.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitConditionalTail(this);
        return visitor.visitChildren(this);
    }
}
