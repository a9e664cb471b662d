/*
 * Try statement node that adds JsTreeListener and JsTreeVisitor callbacks to the try statement
 * type it extends.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A try statement.
 */
public class TryStmt extends TryStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterTryStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitTryStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase wins over JsTreeVisitor and gets visitTryStatement, the same call a plain
        // TryStatementContext makes, so those visitors need not tell the two apart.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitTryStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitTryStmt(this);
        return visitor.visitChildren(this);
    }
}
