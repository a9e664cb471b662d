package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * function name(parameters) { body } as an expression; the name is optional.
 */
public class MethodBodyContext extends ShellNode {
    public ModifiersContext getFunctionKeyword() {
        return getRuleContext(ModifiersContext.class, 0);
    }

    /** The name, or null. */
    public TerminalNode getIdentifier() {
        return tokenAt(1);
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
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitMethodBody(this);
        return visitor.visitChildren(this);
    }
}
