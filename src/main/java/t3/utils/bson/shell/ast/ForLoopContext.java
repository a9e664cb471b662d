/*
 * Counting for-loop node that exposes the for keyword, the declaration keyword, the declarators
 * and the body, and is sent to an AstVisitorBase through visitForLoop.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * for (let i = 0; test; update) body.
 */
public class ForLoopContext extends ShellNode {
    public TerminalNode getLoopKeyword() {
        return getToken(ShellLexer.For, 0);
    }

    /**
     * Passes the Var, Let and Const types to token, so the head is whichever of those keywords the
     * loop uses.
     */
    public TerminalNode getHead() {
        return token(ShellLexer.Var, ShellLexer.Let, ShellLexer.Const);
    }

    /** The declarators. */
    public ExpressionListContext getValue() {
        // Index 0 is the first ExpressionListContext child in source order, and a DeclaratorList
        // counts as one, so any later list in the loop head is not returned here.
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public BodyContext getBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitForLoop(this);
        return visitor.visitChildren(this);
    }
}
