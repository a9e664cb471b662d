/*
 * Node whose loop keyword is the For token, with the In or Of token between target and object. Its
 * getters return the first ArgumentContext, DeclarationContext, ExpressionListContext and
 * BodyContext children. Only AstVisitorBase gets a dedicated visit; other visitors walk the
 * children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * for (target in object) body, or with of.
 */
public class WhileStatementContext extends ShellNode {
    public TerminalNode getLoopKeyword() {
        // getToken returns null when the node holds no For token.
        return getToken(ShellLexer.For, 0);
    }

    /** The loop target. */
    public ArgumentContext getExpression() {
        // Index 0 is the first ArgumentContext child only; a later one is not reachable through
        // this getter.
        return getRuleContext(ArgumentContext.class, 0);
    }

    public DeclarationContext getDeclaration() {
        return getRuleContext(DeclarationContext.class, 0);
    }

    /** in or of. */
    public TerminalNode getIdentifier() {
        return token(ShellLexer.In, ShellLexer.Of);
    }

    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public BodyContext getBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitWhileStatement(this);
        return visitor.visitChildren(this);
    }
}
