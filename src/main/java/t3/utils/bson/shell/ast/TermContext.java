/*
 * Node for a product, quotient, remainder or power that overrides only accept.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A product, quotient, remainder or power.
 */
public class TermContext extends ArgumentContext {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase handles it through the shared visitPassThrough.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        return visitor.visitChildren(this);
    }
}
