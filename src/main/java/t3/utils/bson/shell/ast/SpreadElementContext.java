/*
 * Spread node read through its ellipsis token and its spread value. It sends an AstVisitorBase to
 * visitSpreadElement and lets any other visitor walk the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * ...value.
 */
public class SpreadElementContext extends PropertyItem {
    /**
     * The ellipsis token, or null if the node holds none.
     */
    public TerminalNode getEllipsis() {
        return getToken(ShellLexer.Ellipsis, 0);
    }

    /** The spread value. */
    public ArgumentContext getIdentifier() {
        // First ArgumentContext child; null when the spread has no value node.
        return getRuleContext(ArgumentContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSpreadElement(this);
        return visitor.visitChildren(this);
    }
}
