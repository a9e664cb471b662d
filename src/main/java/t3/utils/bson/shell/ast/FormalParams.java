/*
 * Holds a parenthesized parameter list and lets a JsTreeListener or JsTreeVisitor react to it. AST
 * visitors have no hook here and fall through to visitChildren.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parenthesized parameters.
 */
public class FormalParams extends ShellNode {
    /** The parameters, or null when there are none. */
    public ParamList getParamList() {
        // getRuleContext returns the first ParamList child or null, so empty parentheses yield
        // null rather than an empty list, and callers must check for it.
        return getRuleContext(ParamList.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterFormalParams(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitFormalParams(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitFormalParams(this);
        return visitor.visitChildren(this);
    }
}
