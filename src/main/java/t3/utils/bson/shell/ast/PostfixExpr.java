/*
 * Node for value++ or value--. It forwards enter, exit and visit calls to the matching
 * JsTreeListener and JsTreeVisitor hooks. Other visitors, AstVisitorBase included, walk the
 * children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * value++ or value--.
 */
public class PostfixExpr extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterPostfixExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitPostfixExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // No AstVisitorBase case is present, so an AstVisitorBase visitor falls through to
        // visitChildren.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitPostfixExpr(this);
        return visitor.visitChildren(this);
    }
}
