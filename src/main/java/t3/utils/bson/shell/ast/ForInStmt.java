/*
 * For-in or for-of node built on WhileStatementContext; an AstVisitorBase handles it with
 * visitWhileStatement, and a JsTreeListener and a JsTreeVisitor get for-in callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A for-in or for-of loop over an existing target.
 */
public class ForInStmt extends WhileStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterForInStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitForInStmt(this);
    }

    /**
     * The AstVisitorBase check runs first, so a visitor implementing both interfaces takes
     * visitWhileStatement rather than visitForInStmt.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitWhileStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitForInStmt(this);
        return visitor.visitChildren(this);
    }
}
