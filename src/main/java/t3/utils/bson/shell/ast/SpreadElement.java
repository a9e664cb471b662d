/*
 * Adds listener callbacks and JsTreeVisitor dispatch to the spread node whose accessors come from
 * SpreadElementContext. A plain SpreadElementContext fires no listener hooks, so only nodes built
 * as this subclass reach enterSpreadElement and exitSpreadElement.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A spread in an array or object literal.
 */
public class SpreadElement extends SpreadElementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterSpreadElement(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitSpreadElement(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Repeats the parent's AstVisitorBase branch ahead of the JsTreeVisitor test, so
        // AstVisitorBase handling stays the same for both classes.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSpreadElement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitSpreadElement(this);
        return visitor.visitChildren(this);
    }
}
