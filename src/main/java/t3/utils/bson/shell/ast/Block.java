/*
 * Block statement node. A JsTreeListener gets enterBlock and exitBlock, the formatter visitor gets
 * its generic visitFileBlock, and a JsTreeVisitor gets visitBlock.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A block statement.
 */
public class Block extends FileBlockContext {
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterBlock(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitBlock(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // This runs before the JsTreeVisitor check, so the formatter cannot tell a Block from an
        // ArrowBody without using instanceof.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFileBlock(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitBlock(this);
        return visitor.visitChildren(this);
    }
}
