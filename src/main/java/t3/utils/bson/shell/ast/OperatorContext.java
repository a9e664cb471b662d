package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An expression printed with spaces between its parts, such as a keyword operator and its operand.
 */
public class OperatorContext extends ArgumentContext {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        return visitor.visitChildren(this);
    }
}
