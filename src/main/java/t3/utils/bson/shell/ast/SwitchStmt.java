/*
 * Switch statement node whose callbacks go to the switch-specific methods of JsTreeListener,
 * AstVisitorBase or JsTreeVisitor when the caller is of that type. Listeners of any other type get
 * no callback.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A switch statement.
 */
public class SwitchStmt extends SwitchStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterSwitchStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitSwitchStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first, so a visitor of both types gets visitSwitchStatement and
        // never visitSwitchStmt.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSwitchStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitSwitchStmt(this);
        return visitor.visitChildren(this);
    }
}
