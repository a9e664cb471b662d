/*
 * Node for a keyword used alone as a statement, with its keyword token first and a
 * SemicolonContext after it. AstVisitorBase handles it through visitReturnStatement.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A keyword alone as a statement: return;, break;, continue; or debugger;.
 */
public class ReturnStatementContext extends ShellNode {
    public TerminalNode getReturnKeyword() {
        // tokenAt(0) returns the first child when it is a token, otherwise null.
        return tokenAt(0);
    }

    public SemicolonContext getSemicolon() {
        return getRuleContext(SemicolonContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The same node serves return, break, continue and debugger.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitReturnStatement(this);
        return visitor.visitChildren(this);
    }
}
