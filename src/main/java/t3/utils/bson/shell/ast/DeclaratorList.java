/*
 * Declarator list of a var, let or const statement; being an ExpressionListContext, it is handled
 * by an AstVisitorBase as an expression list, while a JsTreeListener and a JsTreeVisitor get
 * declarator-list callbacks.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The declarators of a var, let or const statement.
 */
public class DeclaratorList extends ExpressionListContext {
    /**
     * Keeps only VariableDeclarator children, in source order, unlike the inherited
     * getExpressions, which returns every rule child; the list is empty when there are none.
     */
    public List<VariableDeclarator> getDeclarators() {
        return getRuleContexts(VariableDeclarator.class);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterDeclaratorList(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitDeclaratorList(this);
    }

    /**
     * AstVisitorBase wins over JsTreeVisitor when a visitor is both.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitExpressionList(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitDeclaratorList(this);
        return visitor.visitChildren(this);
    }
}
