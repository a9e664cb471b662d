/*
 * Field declaration node that exposes its keyword, name and semicolon and is handed to an
 * AstVisitorBase through visitFieldDecl.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * keyword name;.
 */
public class FieldDeclContext extends ShellNode {
    /**
     * Picks the keyword by position through tokenAt(0), not by token type as getIdentifier does.
     */
    public TerminalNode getFieldKeyword() {
        return tokenAt(0);
    }

    /**
     * Looks up the name by the Identifier token type.
     */
    public TerminalNode getIdentifier() {
        return token(ShellLexer.Identifier);
    }

    /**
     * Null when the declaration has no SemicolonContext child.
     */
    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFieldDecl(this);
        return visitor.visitChildren(this);
    }
}
