/*
 * Base node for call arguments, whose children are read by type.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parenthesized call arguments.
 */
public class ArgumentsContext extends ShellNode {
    /**
     * Every ArgumentContext child, in source order.
     */
    public List<ArgumentContext> getExpressions() {
        return getRuleContexts(ArgumentContext.class);
    }

    /** A trailing rest argument; spreads here are plain arguments. */
    public RestArgumentContext getRestArgument() {
        // The first RestArgumentContext child, or null when there is none.
        return getRuleContext(RestArgumentContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // An AstVisitorBase gets visitArguments; other visitors visit the children.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitArguments(this);
        return visitor.visitChildren(this);
    }
}
