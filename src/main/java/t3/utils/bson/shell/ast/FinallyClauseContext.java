/*
 * Node for catch (binding) block that exposes the keyword, the optional binding and the block, and
 * is sent to an AstVisitorBase through visitFinallyClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * catch (binding) block.
 */
public class FinallyClauseContext extends ShellNode {
    /**
     * Looks up the Catch token type at index 0; null when absent.
     */
    public TerminalNode getFinallyKeyword() {
        return getToken(ShellLexer.Catch, 0);
    }

    /** The caught value, or null. */
    public ParamContext getIdentifier() {
        return getRuleContext(ParamContext.class, 0);
    }

    /**
     * The handler block, the first FileBlockContext child.
     */
    public FileBlockContext getBlock() {
        return getRuleContext(FileBlockContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFinallyClause(this);
        return visitor.visitChildren(this);
    }
}
