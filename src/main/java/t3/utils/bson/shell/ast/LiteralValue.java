/*
 * Holds a literal token and offers typed getters, each looking for a direct child of one token
 * kind. A caller tells the literal's kind by which getter returns non-null; for a string, every
 * getter shown returns null. Listener events go to a JsTreeListener, and AST visitors are sent to
 * visitPassThrough.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * A number, boolean, string, regular expression, null or raw shell argument.
 */
public class LiteralValue extends LiteralContext {
    public TerminalNode getNumber() {
        // getToken returns null unless a NumericLiteral token is a direct child. The boolean and
        // null getters work the same way with their own token types.
        return getToken(ShellLexer.NumericLiteral, 0);
    }

    public TerminalNode getBoolean() {
        return getToken(ShellLexer.BooleanLiteral, 0);
    }

    public TerminalNode getNull() {
        return getToken(ShellLexer.NullLiteral, 0);
    }

    /** The raw argument of a shell line, which only shell-syntax mode reads. */
    public TerminalNode getStrictMarker() {
        // Returns the first ShellArgument token child, or null when the literal is not a raw shell
        // argument.
        return getToken(ShellLexer.ShellArgument, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterLiteralValue(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitLiteralValue(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Tested first, so AST visitors never reach visitLiteralValue.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitPassThrough(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitLiteralValue(this);
        return visitor.visitChildren(this);
    }
}
