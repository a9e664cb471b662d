/*
 * Export statement node that reports only to a JsTreeListener and a JsTreeVisitor, through
 * callbacks named for it.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An export statement. A listener kind that this grammar does not produce.
 */
public class ExportStmt extends ShellNode {
    /**
     * Other listeners get no call on entry or exit.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterExportStmt(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitExportStmt(this);
    }

    /**
     * An AstVisitorBase that is not a JsTreeVisitor just visits the children; the cast to T is
     * unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitExportStmt(this);
        return visitor.visitChildren(this);
    }
}
