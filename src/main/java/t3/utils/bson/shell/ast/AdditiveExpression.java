/*
 * A parse tree node for an additive expression. A JsTreeListener gets enter and exit calls; other
 * listeners get none. accept offers an AstVisitorBase a pass-through visit first, then a
 * JsTreeVisitor its specific method, and any other visitor visits the children.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * a + b or a - b.
 */
public class AdditiveExpression extends ArgumentContext {
    /**
     * Only rule children count, so the operator tokens are not in the list; operands come in
     * source order.
     */
    public List<ArgumentContext> getOperands() {
        return getRuleContexts(ArgumentContext.class);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterAdditiveExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitAdditiveExpression(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitAdditiveExpression(this);
        return visitor.visitChildren(this);
    }
}
