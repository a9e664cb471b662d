/*
 * Parameter list node holding plain ParameterContext children, at most one looked-up rest
 * parameter, or a whole array or object pattern. AstVisitorBase handles it through
 * visitParameters.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Comma separated parameters.
 */
public class ParametersContext extends ShellNode {
    public List<ParameterContext> getParameterList() {
        return getRuleContexts(ParameterContext.class);
    }

    public RestParameterContext getRest() {
        // Index 0 returns only the first RestParameterContext child, or null when there is none.
        return getRuleContext(RestParameterContext.class, 0);
    }

    public ArrayLiteralContext getArrayPattern() {
        return getRuleContext(ArrayLiteralContext.class, 0);
    }

    public ClassBodyContext getObjectPattern() {
        return getRuleContext(ClassBodyContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParameters(this);
        return visitor.visitChildren(this);
    }
}
