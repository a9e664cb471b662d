/*
 * Conditional expression node that returns its operands as a list and sends AstVisitorBase to
 * visitTernary.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * condition ? a : b.
 */
public class TernaryContext extends ArgumentContext {
    /** The condition and the two branches. */
    public List<ArgumentContext> getExpressions() {
        // Collects every ArgumentContext child in order, so a full ternary yields the condition,
        // then branch and else branch.
        return getRuleContexts(ArgumentContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitTernary(this);
        return visitor.visitChildren(this);
    }
}
