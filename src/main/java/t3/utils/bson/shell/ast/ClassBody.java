/*
 * Class body node that adds enter and exit calls for a JsTreeListener and a visitClassBody
 * callback for a JsTreeVisitor to the generic body node.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The body of a class.
 */
public class ClassBody extends ClassBodyContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterClassBody(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitClassBody(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Same formatter route as ClassBodyContext. The AstVisitorBase check comes first, so a
        // visitor that is both types uses the formatter method.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitClassBody(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitClassBody(this);
        return visitor.visitChildren(this);
    }
}
