/*
 * A parse tree node for a sequence of expressions. Enter and exit calls reach only a
 * JsTreeListener.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Comma separated expressions: of an expression statement, a condition, an index or parentheses.
 */
public class Arguments extends t3.utils.shell.syntax.ast.ArgumentSequence {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArguments(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArguments(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Unlike the call-argument nodes, there is no AstVisitorBase branch, so such a visitor
        // only visits the children unless it is also a JsTreeVisitor.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArguments(this);
        return visitor.visitChildren(this);
    }
}
