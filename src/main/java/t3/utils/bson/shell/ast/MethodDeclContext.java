/*
 * Represents a for loop whose keyword and body are reachable by getters, while the loop clauses
 * are reached only through generic child access. AST visitors handle it in visitMethodDecl, which
 * ForStmt also uses.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * for (init; test; update) body; the clauses are expressions.
 */
public class MethodDeclContext extends ShellNode {
    public TerminalNode getLoopKeyword() {
        // Returns null when no For token is a direct child.
        return getToken(ShellLexer.For, 0);
    }

    public BodyContext getBody() {
        return getRuleContext(BodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitMethodDecl(this);
        return visitor.visitChildren(this);
    }
}
