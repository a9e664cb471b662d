/*
 * Node for a colon, an expression list and a semicolon, with a getter for each part and
 * AstVisitorBase dispatch to visitTypeAnnotation.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * : expressions;.
 */
public class TypeAnnotationContext extends ShellNode {
    public TerminalNode getColon() {
        // Returns the first Colon token child, or null when the parse has none.
        return getToken(ShellLexer.Colon, 0);
    }

    public ExpressionListContext getExpressionList() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    /**
     * Null when no SemicolonContext child was built.
     */
    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitTypeAnnotation(this);
        return visitor.visitChildren(this);
    }
}
