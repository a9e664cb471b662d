/*
 * Node extending ConstructorDeclContext that adds listener and visitor dispatch: a JsTreeListener
 * receives enterWithStmt and exitWithStmt, an AstVisitorBase is handled by visitConstructorDecl, a
 * JsTreeVisitor by visitWithStmt, and other visitors walk the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A with statement.
 */
public class WithStmt extends ConstructorDeclContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterWithStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitWithStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Checked before JsTreeVisitor, so this branch wins for a visitor of both types.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitConstructorDecl(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitWithStmt(this);
        return visitor.visitChildren(this);
    }
}
