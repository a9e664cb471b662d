/*
 * Finally clause node that reuses the ElseClauseContext lookups; an AstVisitorBase visits it
 * through visitElseClause, and a JsTreeListener and a JsTreeVisitor get finally-clause callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A finally clause.
 */
public class FinallyClause extends ElseClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterFinallyClause(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitFinallyClause(this);
    }

    /**
     * Because AstVisitorBase is checked first, a visitor that implements both interfaces takes
     * visitElseClause, not visitFinallyClause.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitElseClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitFinallyClause(this);
        return visitor.visitChildren(this);
    }
}
