/*
 * Parse-tree node for a declaration statement that gives access to its first DeclaratorList child
 * and routes callbacks by type: a JsTreeListener gets enter and exit events, an AstVisitorBase
 * goes to visitVarDecl, a JsTreeVisitor to visitVariableDeclaration, and any other visitor walks
 * the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A var, let or const statement.
 */
public class VariableDeclaration extends VarDeclContext {
    public DeclaratorList getDeclaratorList() {
        // Index 0 is the first DeclaratorList child; getRuleContext returns null when there is
        // none.
        return getRuleContext(DeclaratorList.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterVariableDeclaration(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitVariableDeclaration(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first, so a visitor that is also a JsTreeVisitor takes this
        // branch.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitVarDecl(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitVariableDeclaration(this);
        return visitor.visitChildren(this);
    }
}
