/*
 * Node for an embedded expression of a template string. enterRule and exitRule call JsTreeListener
 * only, and accept calls visitTemplateExpr only on a JsTreeVisitor.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A ${expression} part of a template string.
 */
public class TemplateExpr extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterTemplateExpr(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitTemplateExpr(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitTemplateExpr(this);
        // Other visitors descend into the children, so the embedded expression is still visited.
        return visitor.visitChildren(this);
    }
}
