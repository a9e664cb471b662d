/*
 * Do-while loop node whose parts are read through the inherited ForInStatementContext lookups; an
 * AstVisitorBase visits it through visitForInStatement, and a JsTreeListener and a JsTreeVisitor
 * get do-while callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A do-while loop.
 */
public class DoWhileStmt extends ForInStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterDoWhileStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitDoWhileStmt(this);
    }

    /**
     * The AstVisitorBase branch comes first, so a visitor implementing both interfaces takes
     * visitForInStatement.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitForInStatement(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitDoWhileStmt(this);
        return visitor.visitChildren(this);
    }
}
