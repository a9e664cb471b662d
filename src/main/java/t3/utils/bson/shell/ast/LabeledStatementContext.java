/*
 * Represents a label attached to a statement, exposing the label token and the labelled body. AST
 * visitors handle it through visitLabeledStatement, and other visitors walk the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * label: statement.
 */
public class LabeledStatementContext extends ShellNode {
    public TerminalNode getIdentifier() {
        return tokenAt(0);
    }

    public BodyContext getBody() {
        // Returns the first body child, or null if it is absent.
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitLabeledStatement(this);
        return visitor.visitChildren(this);
    }
}
