/*
 * Expression statement node built on the CallChainContext of the t3.utils.shell.syntax.ast
 * package, adding JsTreeListener and JsTreeVisitor callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An expression statement.
 */
public class ExpStmt extends t3.utils.shell.syntax.ast.CallChainContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterExpStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitExpStmt(this);
    }

    /**
     * Only a JsTreeVisitor gets visitExpStmt; every other visitor, an AstVisitorBase included
     * unless it is also a JsTreeVisitor, visits the children.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitExpStmt(this);
        return visitor.visitChildren(this);
    }
}
