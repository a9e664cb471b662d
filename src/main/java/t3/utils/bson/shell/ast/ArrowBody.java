/*
 * Node for the braced body of an arrow function. A JsTreeListener gets enter and exit calls, the
 * formatter visitor gets its generic block method, and a JsTreeVisitor gets visitArrowBody.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The braced body of an arrow function.
 */
public class ArrowBody extends FileBlockContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArrowBody(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArrowBody(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // This check comes first, so a visitor that is both an AstVisitorBase and a JsTreeVisitor
        // is handled as a plain FileBlockContext and never reaches visitArrowBody.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFileBlock(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrowBody(this);
        return visitor.visitChildren(this);
    }
}
