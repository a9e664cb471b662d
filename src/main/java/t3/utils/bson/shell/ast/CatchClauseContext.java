/*
 * Statement node made of a leading token, an expression list and a semicolon node. Only formatter
 * visitors are dispatched, to visitCatchClause.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A keyword with a value as a statement: return value; or throw value;.
 */
public class CatchClauseContext extends ShellNode {
    public TerminalNode getCatchKeyword() {
        return tokenAt(0);
    }

    public ExpressionListContext getExpressionList() {
        // Returns null when the keyword stands alone with no expressions.
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Among the nodes shown, only this class reaches visitCatchClause; CatchClause uses
        // visitFinallyClause.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitCatchClause(this);
        return visitor.visitChildren(this);
    }
}
