/*
 * Compound assignment node that reuses AssignmentContext's operand accessor. For a += 1,
 * getChildRule(0) is a and getChildRule(1) is 1.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * target op= value, such as a += 1.
 */
public class CompoundAssign extends AssignmentContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterCompoundAssign(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitCompoundAssign(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // This reaches the same visitPassThrough(AssignmentContext) as a plain assignment, so the
        // formatter must use instanceof CompoundAssign to tell them apart.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitCompoundAssign(this);
        return visitor.visitChildren(this);
    }
}
