/*
 * Argument node for a bare variable name such as db, with listener and visitor hooks for
 * JsTreeListener and JsTreeVisitor only.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A variable name, such as db.
 */
public class DbReference extends ArgumentContext {
    /**
     * Returns the same node as getName, since both ask tokenAt for index 0; for the input db, each
     * yields the db token.
     */
    public TerminalNode getIdentifier() {
        return tokenAt(0);
    }

    public TerminalNode getName() {
        return tokenAt(0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterDbReference(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitDbReference(this);
    }

    /**
     * There is no AstVisitorBase branch here, so an AstVisitorBase that is not a JsTreeVisitor
     * just visits the children.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitDbReference(this);
        return visitor.visitChildren(this);
    }
}
