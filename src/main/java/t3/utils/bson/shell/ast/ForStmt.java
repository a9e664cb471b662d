/*
 * Gives a for loop its own node kind. Enter and exit events go only to a JsTreeListener. accept
 * sends AST visitors to the same visitMethodDecl hook as the plain for-loop context, so they
 * handle both forms alike.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A for loop over expression clauses.
 */
public class ForStmt extends MethodDeclContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterForStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitForStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first, so a visitor that is also a JsTreeVisitor never reaches
        // visitForStmt; any other visitor just walks the children.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitMethodDecl(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitForStmt(this);
        return visitor.visitChildren(this);
    }
}
