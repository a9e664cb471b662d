/*
 * Binding target node, either a name token or an array or object pattern child, with an optional
 * default after =. Only AstVisitorBase gets a dedicated call (visitParam).
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * A binding target: a name, or an array or object pattern.
 */
public class ParamContext extends ShellNode {
    /** The name, or null for a pattern. */
    public TerminalNode getIdentifier() {
        // tokenAt(0) yields the first child only when it is a token. When a pattern starts the
        // node, the first child is a rule node and this returns null.
        return tokenAt(0);
    }

    public ArrayLiteralContext getArrayPattern() {
        return getRuleContext(ArrayLiteralContext.class, 0);
    }

    public ClassBodyContext getObjectPattern() {
        return getRuleContext(ClassBodyContext.class, 0);
    }

    public ArgumentContext getExpression() {
        // The default is the first ArgumentContext child found after the first Assign token. It is
        // null when there is no =.
        return after(ShellLexer.Assign, ArgumentContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParam(this);
        return visitor.visitChildren(this);
    }
}
