/*
 * Switch node that exposes its keyword, its parenthesized value and its clauses. It sends an
 * AstVisitorBase to visitSwitchStatement and lets any other visitor walk the children.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * switch (value) { cases }.
 */
public class SwitchStatementContext extends ShellNode {
    public TerminalNode getPrefix() {
        // The switch keyword token, or null when the node holds none.
        return getToken(ShellLexer.Switch, 0);
    }

    /** The parenthesized value. */
    public ParenExpr getExpression() {
        // First ParenExpr child, or null if the value is missing.
        return getRuleContext(ParenExpr.class, 0);
    }

    public List<SwitchCaseContext> getCases() {
        // Clauses in source order. The list is empty, not null, for a switch with no clauses.
        return getRuleContexts(SwitchCaseContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Listeners get no switch-specific hook from this class, only the generic callbacks.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSwitchStatement(this);
        return visitor.visitChildren(this);
    }
}
