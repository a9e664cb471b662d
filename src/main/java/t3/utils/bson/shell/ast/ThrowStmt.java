/*
 * Throw statement node that sends JsTreeListener to enterThrowStmt and exitThrowStmt and picks the
 * visitor method by the visitor's type.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A throw statement.
 */
public class ThrowStmt extends CatchClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterThrowStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitThrowStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is checked first and gets visitCatchClause, the method for the catch
        // clause type this class extends. JsTreeVisitor gets visitThrowStmt.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitCatchClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitThrowStmt(this);
        return visitor.visitChildren(this);
    }
}
