/*
 * Assignment expression node that exposes its two ArgumentContext operands by index and routes
 * listener and visitor walks to its callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * target = value.
 */
public class AssignmentContext extends ArgumentContext {
    /** The target (0) or the value (1). */
    public ArgumentContext getChildRule(int i) {
        // The index counts only ArgumentContext children and skips tokens such as the operator.
        // For a = b, index 0 gives a and index 1 gives b; any other index returns null.
        return getRuleContext(ArgumentContext.class, i);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterAssignmentContext(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitAssignmentContext(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // CompoundAssign inherits this accessor but has its own accept; both it and plain
        // assignments reach visitPassThrough(AssignmentContext).
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitAssignmentContext(this);
        return visitor.visitChildren(this);
    }
}
