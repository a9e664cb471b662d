/*
 * Backquoted template text node that routes enter, exit and visit callbacks to JsTreeListener and
 * JsTreeVisitor, and to nothing or visitChildren for other callers.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The backquoted text of a template string.
 */
public class TemplateString extends ShellNode {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterTemplateString(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitTemplateString(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // No AstVisitorBase branch exists, so such visitors reach the children through
        // visitChildren unless they are also JsTreeVisitors.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitTemplateString(this);
        return visitor.visitChildren(this);
    }
}
