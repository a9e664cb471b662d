/*
 * Comma separated binding targets. getParams keeps only the ParamContext children, and
 * AstVisitorBase handles the node through visitParamList.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Comma separated binding targets.
 */
public class ParamListContext extends ShellNode {
    public List<ParamContext> getParams() {
        return getRuleContexts(ParamContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParamList(this);
        return visitor.visitChildren(this);
    }
}
