package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A method: name(parameters) { body }.
 */
public class IfOrLoopBodyContext extends PropertyItem {
    /** A computed callee; methods here are named instead. */
    public ArgumentContext getCallee() {
        return getRuleContext(ArgumentContext.class, 0);
    }

    /** The method name with its modifiers. */
    public PropertyNameContext getName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    /** A name without parameters; methods here always have them. */
    public PropertyNameContext getBlockName() {
        return getRuleContext(PropertyNameContext.class, 1);
    }

    /** A wrapped member; methods here are not wrapped. */
    public ParenExpressionContext getInner() {
        return getRuleContext(ParenExpressionContext.class, 0);
    }

    /** The parameters inside the parentheses, or null when there are none. */
    public ParametersContext getParameters() {
        FormalParams params = getRuleContext(FormalParams.class, 0);
        return params != null ? params.getParamList() : getRuleContext(ParametersContext.class, 0);
    }

    public StatementsContext getBlockBody() {
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitIfOrLoopBody(this);
        return visitor.visitChildren(this);
    }
}
