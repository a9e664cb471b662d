/*
 * Node for default: statements that exposes the default keyword and the statement list and hands
 * an AstVisitorBase to visitDefaultClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * default: statements.
 */
public class DefaultClauseContext extends ShellNode {
    public TerminalNode getDefaultKeyword() {
        return getToken(ShellLexer.Default, 0);
    }

    /**
     * Returns the first StatementsContext child, or null when the clause has no such child.
     */
    public StatementsContext getStatements() {
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitDefaultClause(this);
        return visitor.visitChildren(this);
    }
}
