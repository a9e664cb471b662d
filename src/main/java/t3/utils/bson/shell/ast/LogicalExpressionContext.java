/*
 * Represents a logical and or or expression. AST visitors pass it through via visitPassThrough,
 * and any other visitor just visits its children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A logical and or or.
 */
public class LogicalExpressionContext extends ArgumentContext {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        return visitor.visitChildren(this);
    }
}
