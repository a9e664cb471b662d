/*
 * Specializes the if statement for listeners by firing enterIfStmt and exitIfStmt on a
 * JsTreeListener. AST visitors keep the visitIfStatement route of the parent, so both node forms
 * share one handler.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An if statement.
 */
public class IfStmt extends IfStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterIfStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitIfStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Mirrors the parent's accept. JsTreeVisitor wins only when the visitor is not an
        // AstVisitorBase.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitIfStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitIfStmt(this);
        return visitor.visitChildren(this);
    }
}
