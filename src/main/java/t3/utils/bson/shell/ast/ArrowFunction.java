/*
 * Arrow-function expression node. A JsTreeListener gets enter and exit calls, the formatter
 * handles it like any other operator expression, and a JsTreeVisitor gets visitArrowFunction.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An arrow function.
 */
public class ArrowFunction extends OperatorContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArrowFunction(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArrowFunction(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The static type here is ArrowFunction, so overload resolution picks
        // visitPassThrough(OperatorContext), the same method that AwaitExpr and BitwiseExpr reach.
        // An override there must tell these node kinds apart itself.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrowFunction(this);
        return visitor.visitChildren(this);
    }
}
