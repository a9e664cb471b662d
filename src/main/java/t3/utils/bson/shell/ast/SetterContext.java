/*
 * Class-body setter node with a PropertyNameContext for the name, a FormalParam holding the
 * parameter, and a StatementsContext body. AstVisitorBase handles it through visitSetter.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A setter: set name(value) { body }.
 */
public class SetterContext extends PropertyItem {
    /** set and the property name. */
    public PropertyNameContext getBlockName() {
        return getRuleContext(PropertyNameContext.class, 0);
    }

    /** The parameter. */
    public ParamContext getIdentifier() {
        // This requires a FormalParam child. Without one, the call on the null result throws
        // NullPointerException.
        return getRuleContext(FormalParam.class, 0).getIdentifier();
    }

    public StatementsContext getBlockBody() {
        // Returns null when the setter has no StatementsContext child.
        return getRuleContext(StatementsContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSetter(this);
        return visitor.visitChildren(this);
    }
}
