/*
 * Case clause node with accessors for the Case token, the expression list and the statements. It
 * dispatches only formatter visitors to visitCaseClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * case value: statements.
 */
public class CaseClauseContext extends ShellNode {
    public TerminalNode getCaseKeyword() {
        // Returns null when the node has no Case token among its children.
        return getToken(ShellLexer.Case, 0);
    }

    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /**
     * Returns the first StatementsContext child, or null for a clause with no statements.
     */
    public StatementsContext getStatements() {
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitCaseClause(this);
        return visitor.visitChildren(this);
    }
}
