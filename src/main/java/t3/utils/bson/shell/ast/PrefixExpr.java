/*
 * Node for ++value or --value. It forwards enter, exit and visit calls to the matching
 * JsTreeListener and JsTreeVisitor hooks. Other visitors, AstVisitorBase included, walk the
 * children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * ++value or --value.
 */
public class PrefixExpr extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterPrefixExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitPrefixExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Unlike the literal nodes, this node has no AstVisitorBase case, so such a visitor visits
        // the children.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitPrefixExpr(this);
        return visitor.visitChildren(this);
    }
}
