/*
 * Node for arrow-function parameters. JsTreeListener and JsTreeVisitor walks reach its own
 * callbacks; any other listener is ignored and any other visitor only descends into its children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The parameters of an arrow function.
 */
public class ArrowParams extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArrowParams(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArrowParams(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Having no AstVisitorBase case means the formatter prints these parameters only through
        // whatever its child nodes produce.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrowParams(this);
        return visitor.visitChildren(this);
    }
}
