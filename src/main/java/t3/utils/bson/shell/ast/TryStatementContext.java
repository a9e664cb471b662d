package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * try block with a catch clause, a finally clause or both.
 */
public class TryStatementContext extends ShellNode {
    public TerminalNode getTryKeyword() {
        return getToken(ShellLexer.Try, 0);
    }

    public FileBlockContext getBlock() {
        return getRuleContext(FileBlockContext.class, 0);
    }

    /** The catch clause, or null. */
    public FinallyClauseContext getFinallyClause() {
        return getRuleContext(FinallyClauseContext.class, 0);
    }

    /** The finally clause, or null. */
    public ElseClauseContext getElseClause() {
        return getRuleContext(ElseClauseContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitTryStatement(this);
        return visitor.visitChildren(this);
    }
}
