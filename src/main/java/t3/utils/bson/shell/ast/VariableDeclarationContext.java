/*
 * Node for a single keyword, name and value declaration, whose getters pick out the Var, Let or
 * Const token, the Identifier token and the ArgumentContext after the Assign token.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * keyword name = value.
 */
public class VariableDeclarationContext extends ShellNode {
    public TerminalNode getDeclarationKeyword() {
        return token(ShellLexer.Var, ShellLexer.Let, ShellLexer.Const);
    }

    public TerminalNode getIdentifier() {
        return token(ShellLexer.Identifier);
    }

    public ArgumentContext getInitializer() {
        return after(ShellLexer.Assign, ArgumentContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only AstVisitorBase gets a dedicated call; every other visitor, JsTreeVisitor included,
        // just walks the children.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitVariableDeclaration(this);
        return visitor.visitChildren(this);
    }
}
