/*
 * Node for a finally block that exposes its Finally keyword and braced block and hands an
 * AstVisitorBase to visitElseClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * finally block.
 */
public class ElseClauseContext extends ShellNode {
    /**
     * Selects by the Finally token type at index 0; null when absent.
     */
    public TerminalNode getClauseKeyword() {
        return getToken(ShellLexer.Finally, 0);
    }

    /**
     * The first FileBlockContext child, the braced statement list.
     */
    public FileBlockContext getBlock() {
        return getRuleContext(FileBlockContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitElseClause(this);
        return visitor.visitChildren(this);
    }
}
