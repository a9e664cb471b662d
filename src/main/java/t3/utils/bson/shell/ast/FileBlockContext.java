/*
 * Braced block node that hands an AstVisitorBase to visitFileBlock and exposes its statement list;
 * ElseClauseContext and FinallyClauseContext reach it through getBlock.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A braced statement list.
 */
public class FileBlockContext extends ShellNode {
    /**
     * Null when there is no StatementsContext child.
     */
    public StatementsContext getStatements() {
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFileBlock(this);
        return visitor.visitChildren(this);
    }
}
