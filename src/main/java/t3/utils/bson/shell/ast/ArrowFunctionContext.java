/*
 * Gives typed access to a node's first token, its expression list and its body, and sends only the
 * formatter visitor to visitArrowFunction. It has no listener callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * keyword (expressions) body.
 */
public class ArrowFunctionContext extends ShellNode {
    public TerminalNode getArrowKeyword() {
        return tokenAt(0);
    }

    public ExpressionListContext getExpressionList() {
        // Uses ANTLR's getRuleContext, which returns the first child of that class or null when
        // there is none. The same holds for the body accessor below.
        return getRuleContext(ExpressionListContext.class, 0);
    }

    public BodyContext getArrowBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only ArrowFunctionContext reaches this method; the ArrowFunction node goes to
        // visitPassThrough instead.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitArrowFunction(this);
        return visitor.visitChildren(this);
    }
}
