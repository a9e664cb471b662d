/*
 * Represents a function expression in the tree. It inherits the name, parameter and body getters
 * of MethodBodyContext and adds direct access to the parenthesized parameter node. AST visitors go
 * to visitMethodBody, so they treat it like any function expression.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A function expression.
 */
public class FunctionNode extends MethodBodyContext {
    /** The parenthesized parameters. */
    public FormalParams getSignature() {
        // Returns the FormalParams node itself, or null, whereas getParameters unwraps it to the
        // inner list.
        return getRuleContext(FormalParams.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterFunctionNode(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitFunctionNode(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The AST branch is tested first, so visitFunctionNode is reached only by visitors that
        // are not AstVisitorBase.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitMethodBody(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitFunctionNode(this);
        return visitor.visitChildren(this);
    }
}
