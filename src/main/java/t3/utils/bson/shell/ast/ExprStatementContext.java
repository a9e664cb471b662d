/*
 * Statement wrapper that sends an AstVisitorBase to visitExprStatement and exposes the content it
 * wraps.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A statement printed on a line of its own.
 */
public class ExprStatementContext extends ShellNode {
    /**
     * Returns the first child that is any rule context, whatever its subclass, or null when the
     * node holds only tokens.
     */
    public ParserRuleContext getContent() {
        return getRuleContext(ParserRuleContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitExprStatement(this);
        return visitor.visitChildren(this);
    }
}
