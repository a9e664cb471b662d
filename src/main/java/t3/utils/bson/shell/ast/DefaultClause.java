/*
 * Default clause node that sends both an AstVisitorBase and a JsTreeVisitor to a method named
 * visitDefaultClause, and gives a JsTreeListener enter and exit callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A default clause.
 */
public class DefaultClause extends DefaultClauseContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterDefaultClause(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitDefaultClause(this);
    }

    /**
     * The AstVisitorBase branch is tried first, so a visitor implementing both interfaces takes
     * the AstVisitorBase overload and never reaches the JsTreeVisitor one.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitDefaultClause(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitDefaultClause(this);
        return visitor.visitChildren(this);
    }
}
