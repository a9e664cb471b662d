/*
 * Models a getter member of an object literal, made of a property name and a statement block. AST
 * visitors handle it in visitGetter, and other visitors walk its children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A getter: get name() { body }.
 */
public class GetterContext extends PropertyItem {
    /** get and the property name. */
    public PropertyNameContext getName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    public StatementsContext getBlockBody() {
        // Returns the body block, or null if the getter has no statements child.
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitGetter(this);
        return visitor.visitChildren(this);
    }
}
