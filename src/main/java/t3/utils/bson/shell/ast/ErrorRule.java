/*
 * Node for input that failed to parse, reported to a JsTreeListener and a JsTreeVisitor through
 * callbacks named for it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A part that failed to parse; its error nodes tell where.
 */
public class ErrorRule extends ShellNode {
    /**
     * A listener that is not a JsTreeListener receives no entry or exit call for the failed part.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterErrorRule(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitErrorRule(this);
    }

    /**
     * An AstVisitorBase that is not a JsTreeVisitor visits the children, error nodes included.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitErrorRule(this);
        return visitor.visitChildren(this);
    }
}
