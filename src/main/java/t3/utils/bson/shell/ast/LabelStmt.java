/*
 * Gives labelled statements listener events via enterLabelStmt and exitLabelStmt and inherits the
 * label and body getters. AST visitors go to visitLabeledStatement exactly as with the parent, so
 * either node form is handled once.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A labelled statement.
 */
public class LabelStmt extends LabeledStatementContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterLabelStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitLabelStmt(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitLabeledStatement(this);
        // Reached only by JsTreeVisitors that are not AST visitors.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitLabelStmt(this);
        return visitor.visitChildren(this);
    }
}
