/*
 * Lone-semicolon statement node; as a SemicolonContext it is handled by an AstVisitorBase through
 * visitSemicolon, while a JsTreeListener and a JsTreeVisitor get empty-statement callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An empty statement: a lone semicolon.
 */
public class EmptyStmt extends SemicolonContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterEmptyStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitEmptyStmt(this);
    }

    /**
     * AstVisitorBase is tested first, so a visitor that is both gets visitSemicolon rather than
     * visitEmptyStmt.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSemicolon(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitEmptyStmt(this);
        return visitor.visitChildren(this);
    }
}
