/*
 * Handles a computed-key property of an object literal, reading key and value by position among
 * the expression children. AST visitors receive it in visitIndexExpression.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * [key]: value; child rule 0 is the key and 1 the value.
 */
public class IndexExpressionContext extends PropertyItem {
    /**
     * An index beyond the expression children yields null rather than an exception.
     */
    public ArgumentContext getChildRule(int i) {
        return getRuleContext(ArgumentContext.class, i);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitIndexExpression(this);
        return visitor.visitChildren(this);
    }
}
