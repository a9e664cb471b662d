/*
 * Node for a var, let or const statement that exposes its keyword, its declarators as an
 * expression list and its semicolon, and sends AstVisitorBase to visitVarDecl.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * var, let or const with its declarators.
 */
public class VarDeclContext extends ShellNode {
    /** var, let or const. */
    public TerminalNode getHead() {
        // Accepts any of the three keyword token types, so one getter serves var, let and const.
        return token(ShellLexer.Var, ShellLexer.Let, ShellLexer.Const);
    }

    /** The declarators. */
    public ExpressionListContext getValue() {
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitVarDecl(this);
        return visitor.visitChildren(this);
    }
}
