/*
 * Script root node that listeners see. It inherits body() from ProgramContext and forwards enter,
 * exit and visit calls to the JsTreeListener and JsTreeVisitor script hooks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Root of a parsed script, as the listeners see it.
 */
public class Script extends ProgramContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterScript(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitScript(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Any visitor that is not a JsTreeVisitor, AstVisitorBase included, walks the children.
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitScript(this);
        return visitor.visitChildren(this);
    }
}
