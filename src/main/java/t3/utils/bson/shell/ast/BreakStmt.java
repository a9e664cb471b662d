/*
 * Break statement node built on ReturnStatementContext. A JsTreeListener gets enter and exit
 * calls, and a JsTreeVisitor gets visitBreakStmt.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A break statement.
 */
public class BreakStmt extends ReturnStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterBreakStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitBreakStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The formatter sees a break as visitReturnStatement; an override there must use
        // instanceof BreakStmt to print it differently.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitReturnStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitBreakStmt(this);
        return visitor.visitChildren(this);
    }
}
