/*
 * The array literal node that the visitors of both kinds handle as a whole.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An array literal: [ elements ].
 */
public class ArrayLiteralContext extends ArrayLiteral {
    /** The elements, spreads included. */
    public List<ParserRuleContext> getElements() {
        // Any rule child counts as an element, whatever its kind, in source order.
        return getRuleContexts(ParserRuleContext.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is tested first, so a visitor of both kinds gets visitArrayLiteral.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitArrayLiteral(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArrayLiteral(this);
        return visitor.visitChildren(this);
    }
}
