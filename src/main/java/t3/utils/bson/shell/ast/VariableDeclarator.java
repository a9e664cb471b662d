/*
 * Node for one declarator inside a declaration: the name comes from the first token of its
 * ParamContext child and the initializer from the ArgumentContext after Assign. An AstVisitorBase
 * is sent to visitPassThrough, while JsTreeVisitor and JsTreeListener get declarator-specific
 * callbacks.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * One declared name with its optional value.
 */
public class VariableDeclarator extends DeclarationContext {
    /** The declared name; for a pattern its first token. */
    public TerminalNode getName() {
        // Requires a ParamContext child: getRuleContext returns null when there is none, and the
        // firstToken call would then throw.
        return getRuleContext(ParamContext.class, 0).firstToken();
    }

    /** The value after "=", or null. */
    public ArgumentContext getInitializer() {
        return after(ShellLexer.Assign, ArgumentContext.class);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterVariableDeclarator(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitVariableDeclarator(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is checked first, so a visitor that also implements JsTreeVisitor gets
        // visitPassThrough rather than visitVariableDeclarator.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitVariableDeclarator(this);
        return visitor.visitChildren(this);
    }
}
