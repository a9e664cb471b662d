/*
 * Models a bracketed access. The first expression child is the indexed object and the first
 * Arguments child holds the index. JsTreeListener and JsTreeVisitor get dedicated hooks, while AST
 * visitors only descend into the children.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * object[index].
 */
public class IndexExpression extends ArgumentContext {
    public ArgumentContext getObject() {
        // Returns the first ArgumentContext child, or null if none exists.
        return getRuleContext(ArgumentContext.class, 0);
    }

    /** The index. */
    public Arguments getArguments() {
        // Returns null when no Arguments child exists.
        return getRuleContext(Arguments.class, 0);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterIndexExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitIndexExpression(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitIndexExpression(this);
        return visitor.visitChildren(this);
    }
}
