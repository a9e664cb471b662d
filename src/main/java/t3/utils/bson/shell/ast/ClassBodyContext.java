package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Braced members: the body of an object literal or of a class.
 */
public class ClassBodyContext extends ShellNode {
    /** The properties, in order. */
    public List<PropertyItem> getEntries() {
        return getRuleContexts(PropertyItem.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitClassBody(this);
        return visitor.visitChildren(this);
    }
}
