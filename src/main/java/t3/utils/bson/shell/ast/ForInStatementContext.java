/*
 * Node for a do body while (condition); loop that exposes each part by typed lookup and sends an
 * AstVisitorBase to visitForInStatement; DoWhileStmt inherits these lookups.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * do body while (condition);
 */
public class ForInStatementContext extends ShellNode {
    /**
     * Each token getter selects by type at index 0, so Do and While are found wherever they sit
     * among the children, and null comes back if one is missing.
     */
    public TerminalNode getKeyword() {
        return getToken(ShellLexer.Do, 0);
    }

    public BodyContext getBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    public TerminalNode getConditionKeyword() {
        return getToken(ShellLexer.While, 0);
    }

    /**
     * The condition; a DeclaratorList child would also match here, since it extends
     * ExpressionListContext.
     */
    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitForInStatement(this);
        return visitor.visitChildren(this);
    }
}
