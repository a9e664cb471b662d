package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * if (condition) statement, with an optional else.
 */
public class IfStatementContext extends ShellNode {
    public TerminalNode getIfKeyword() {
        return getToken(ShellLexer.If, 0);
    }

    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /** The statement run when the condition holds (0), or the else branch (1, may be null). */
    public BodyContext getBranch(int i) {
        return getRuleContext(BodyContext.class, i);
    }

    public TerminalNode getElseKeyword() {
        return getToken(ShellLexer.Else, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitIfStatement(this);
        return visitor.visitChildren(this);
    }
}
