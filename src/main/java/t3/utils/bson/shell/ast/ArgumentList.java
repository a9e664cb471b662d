/*
 * The argument list of a call as a parse tree node. Several accessor names return the same
 * argument children, and enter and exit calls reach only a JsTreeListener.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The arguments of a call; empty parentheses give an empty list.
 */
public class ArgumentList extends ArgumentsContext {
    /**
     * getArguments, getItems and arguments all return every ArgumentContext child in source order.
     */
    public List<ArgumentContext> getArguments() {
        return getRuleContexts(ArgumentContext.class);
    }

    public List<ArgumentContext> getItems() {
        return getRuleContexts(ArgumentContext.class);
    }

    public List<ArgumentContext> arguments() {
        return getRuleContexts(ArgumentContext.class);
    }

    /**
     * The i-th ArgumentContext child, counting only such children; ANTLR gives null when there are
     * fewer. argument and getChildRule delegate here.
     */
    public ArgumentContext get(int i) {
        return getRuleContext(ArgumentContext.class, i);
    }

    public ArgumentContext argument(int i) {
        return get(i);
    }

    public ArgumentContext getChildRule(int i) {
        return get(i);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterArgumentList(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitArgumentList(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // An AstVisitorBase treats this node like any other arguments node; a JsTreeVisitor gets
        // its list-specific method.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitArguments(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitArgumentList(this);
        return visitor.visitChildren(this);
    }
}
