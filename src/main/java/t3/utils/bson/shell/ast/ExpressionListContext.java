/*
 * Comma-separated list node that exposes its items and sends an AstVisitorBase to
 * visitExpressionList.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Comma separated items.
 */
public class ExpressionListContext extends ShellNode {
    /**
     * Returns every rule child in order and skips terminal children such as commas; for three
     * items separated by two commas that is three entries, and an empty list when there are none.
     */
    public List<ParserRuleContext> getExpressions() {
        return getRuleContexts(ParserRuleContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitExpressionList(this);
        return visitor.visitChildren(this);
    }
}
