/*
 * Node extending FunctionDeclContext that adds listener and visitor dispatch: a JsTreeListener
 * receives enterWhileStmt and exitWhileStmt, an AstVisitorBase is handled by visitFunctionDecl, a
 * JsTreeVisitor by visitWhileStmt, and other visitors walk the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A while loop.
 */
public class WhileStmt extends FunctionDeclContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterWhileStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitWhileStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Checked before JsTreeVisitor, so this branch wins for a visitor of both types.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFunctionDecl(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitWhileStmt(this);
        return visitor.visitChildren(this);
    }
}
