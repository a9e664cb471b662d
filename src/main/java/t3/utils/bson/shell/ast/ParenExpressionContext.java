/*
 * Wrapper node that AstVisitorBase handles through visitParenExpression. getInner gives the first
 * rule child, of any node type.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A wrapper printed as its inner node.
 */
public class ParenExpressionContext extends ShellNode {
    public ParserRuleContext getInner() {
        return getRuleContext(ParserRuleContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParenExpression(this);
        return visitor.visitChildren(this);
    }
}
