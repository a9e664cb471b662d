/*
 * Parse tree node for with (object) body that offers typed lookups of its keyword, its
 * parenthesised list and its body, and sends an AstVisitorBase to visitConstructorDecl.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * with (object) body.
 */
public class ConstructorDeclContext extends ShellNode {
    /**
     * Finds the first child of the With token type; null when the node has none.
     */
    public TerminalNode getConstructorKeyword() {
        return getToken(ShellLexer.With, 0);
    }

    /**
     * ExpressionListContext subclasses such as DeclaratorList also match this lookup.
     */
    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public BodyContext getBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitConstructorDecl(this);
        return visitor.visitChildren(this);
    }
}
