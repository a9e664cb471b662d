/*
 * Wraps a single function parameter so a JsTreeListener gets parameter-specific events, while AST
 * visitors handle it through visitParameter.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A function parameter.
 */
public class FormalParam extends ParameterContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterFormalParam(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitFormalParam(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Checked before JsTreeVisitor, so a visitor implementing both interfaces is routed to
        // visitParameter. A visitor of neither kind descends into the children.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParameter(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitFormalParam(this);
        return visitor.visitChildren(this);
    }
}
