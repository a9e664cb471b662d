/*
 * Continue statement node that an AstVisitorBase handles as a return statement through
 * visitReturnStatement, while a JsTreeListener and a JsTreeVisitor get continue-specific
 * callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A continue statement.
 */
public class ContinueStmt extends ReturnStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterContinueStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitContinueStmt(this);
    }

    /**
     * The AstVisitorBase test runs first, so a visitor that is also a JsTreeVisitor gets
     * visitReturnStatement and never visitContinueStmt.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitReturnStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitContinueStmt(this);
        return visitor.visitChildren(this);
    }
}
