/*
 * Statement-list entry that exposes its body, its expression and its export keyword. It sends
 * listener walks to enterStatementContext and exitStatementContext, which StatementListener
 * forwards to enterStatement and exitStatement. AstVisitorBase handles the node through
 * visitExport, and JsTreeVisitor through visitStatementContext.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * An entry of a statement list: a function declaration or a statement, optionally exported.
 */
public class StatementContext extends ShellNode {
    /** The statement, or null for a function declaration. */
    public t3.utils.shell.syntax.ast.ExpressionContext getExpression() {
        // First child of that expression type; for a function declaration no such child exists and
        // null comes back.
        return getRuleContext(t3.utils.shell.syntax.ast.ExpressionContext.class, 0);
    }

    /** The function declaration or statement. */
    public ParserRuleContext getBody() {
        // Takes the first rule child of any type, so when the body is an expression this is the
        // same node getExpression returns.
        return getRuleContext(ParserRuleContext.class, 0);
    }

    public TerminalNode getExport() {
        // The export keyword token, or null for a statement that is not exported.
        return getToken(ShellLexer.Export, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterStatementContext(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitStatementContext(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Every statement goes to visitExport, exported or not, so that method has to check
        // getExport itself.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitExport(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitStatementContext(this);
        return visitor.visitChildren(this);
    }
}
