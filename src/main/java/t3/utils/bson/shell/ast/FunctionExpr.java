/*
 * Tags a function used as an expression value. Only a JsTreeListener receives its enter and exit
 * events, and only a JsTreeVisitor has a dedicated visit hook.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A function expression.
 */
public class FunctionExpr extends ArgumentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterFunctionExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitFunctionExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // There is no AstVisitorBase branch here, so AST visitors walk through to the child nodes.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitFunctionExpr(this);
        return visitor.visitChildren(this);
    }
}
