/*
 * Rest parameter node holding an Ellipsis token and its binding target. AstVisitorBase handles it
 * through visitRestParameter.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * ...name as the last parameter.
 */
public class RestParameterContext extends ShellNode {
    public TerminalNode getEllipsis() {
        return getToken(ShellLexer.Ellipsis, 0);
    }

    public ParamContext getIdentifier() {
        // The target is a ParamContext, so it may be a name or an array or object pattern.
        return getRuleContext(ParamContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitRestParameter(this);
        return visitor.visitChildren(this);
    }
}
