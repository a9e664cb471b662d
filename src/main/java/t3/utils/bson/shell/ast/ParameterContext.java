package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * A parameter with an optional default value.
 */
public class ParameterContext extends ShellNode {
    /** The bound name or pattern. */
    public ParamContext getIdentifier() {
        return getRuleContext(ParamContext.class, 0);
    }

    /** The default value, or null. */
    public ArgumentContext getExpression() {
        return after(ShellLexer.Assign, ArgumentContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParameter(this);
        return visitor.visitChildren(this);
    }
}
