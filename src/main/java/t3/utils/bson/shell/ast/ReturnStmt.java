/*
 * Return-with-value node that extends CatchClauseContext. Listeners get the JsTreeListener return
 * hooks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A return statement with a value.
 */
public class ReturnStmt extends CatchClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterReturnStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitReturnStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first and routes this node to visitCatchClause. Only a
        // JsTreeVisitor that is not an AstVisitorBase reaches visitReturnStmt.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitCatchClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitReturnStmt(this);
        return visitor.visitChildren(this);
    }
}
