/*
 * Catch clause node built on FinallyClauseContext. A JsTreeListener gets enter and exit calls, and
 * a JsTreeVisitor gets visitCatchClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A catch clause.
 */
public class CatchClause extends FinallyClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterCatchClause(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitCatchClause(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The formatter handles catch clauses through visitFinallyClause, not through
        // visitCatchClause.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFinallyClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitCatchClause(this);
        return visitor.visitChildren(this);
    }
}
