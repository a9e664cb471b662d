/*
 * Case clause node that adds listener and JsTreeVisitor dispatch to CaseClauseContext. For the
 * formatter it behaves exactly like its parent.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A case clause.
 */
public class CaseClause extends CaseClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterCaseClause(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitCaseClause(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // This must come before the JsTreeVisitor check; otherwise a visitor that is both types
        // would skip the formatter's case handling.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitCaseClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitCaseClause(this);
        return visitor.visitChildren(this);
    }
}
