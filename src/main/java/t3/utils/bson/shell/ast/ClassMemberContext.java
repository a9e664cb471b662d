/*
 * Member node with accessors for its modifiers, an identifier token and a semicolon node. Only
 * formatter visitors are dispatched, to visitClassMember.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * modifiers name;.
 */
public class ClassMemberContext extends ShellNode {
    public ModifiersContext getModifiers() {
        // Returns null when there are no modifiers.
        return getRuleContext(ModifiersContext.class, 0);
    }

    public TerminalNode getIdentifier() {
        return token(ShellLexer.Identifier);
    }

    public SemicolonContext getSemicolon() {
        // Returns null when no semicolon node is present.
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitClassMember(this);
        return visitor.visitChildren(this);
    }
}
