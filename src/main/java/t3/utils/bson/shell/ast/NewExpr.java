/*
 * Represents a constructor call with arguments. Enter and exit events reach only a JsTreeListener,
 * and AST visitors handle the node through visitPassThrough. JsTreeVisitors that are not AST
 * visitors reach visitNewExpr.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * new Type(arguments).
 */
public class NewExpr extends OperatorContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterNewExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitNewExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Placing this check first keeps visitors that implement both interfaces on the generic
        // pass-through path.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitNewExpr(this);
        return visitor.visitChildren(this);
    }
}
