/*
 * Node that sends only the formatter visitor to visitBlockStatement; any other visitor walks its
 * children, and it has no listener callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A braced block followed by a line break.
 */
public class BlockStatementContext extends ShellNode {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitBlockStatement(this);
        return visitor.visitChildren(this);
    }
}
