package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The end of a statement: a semicolon, or nothing before a line end, a closing brace or the end of the input.
 */
public class SemicolonContext extends ShellNode {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSemicolon(this);
        return visitor.visitChildren(this);
    }
}
