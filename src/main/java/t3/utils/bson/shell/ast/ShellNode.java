package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Base of the nodes of the shell script tree that TreeBuilder makes: lookups over the children.
 */
public class ShellNode extends ParserRuleContext {

    /** The first child token of one of the types, or null. */
    protected TerminalNode token(int... types) {
        if (children == null) {
            return null;
        }
        for (ParseTree child : children) {
            if (child instanceof TerminalNode) {
                int type = ((TerminalNode) child).getSymbol().getType();
                for (int wanted : types) {
                    if (type == wanted) {
                        return (TerminalNode) child;
                    }
                }
            }
        }
        return null;
    }

    /** The child at the index when it is a token, else null. */
    protected TerminalNode tokenAt(int index) {
        ParseTree child = index < getChildCount() ? getChild(index) : null;
        return child instanceof TerminalNode ? (TerminalNode) child : null;
    }

    /** The first child of the class after the first token of the type, or null. */
    protected <T extends ParseTree> T after(int type, Class<T> cls) {
        boolean seen = false;
        for (int i = 0; i < getChildCount(); i++) {
            ParseTree child = getChild(i);
            if (seen && cls.isInstance(child)) {
                return cls.cast(child);
            }
            seen |= child instanceof TerminalNode && ((TerminalNode) child).getSymbol().getType() == type;
        }
        return null;
    }

    /** The first token of this subtree, or null when it has none. */
    protected TerminalNode firstToken() {
        for (int i = 0; i < getChildCount(); i++) {
            ParseTree child = getChild(i);
            if (child instanceof TerminalNode) {
                return (TerminalNode) child;
            }
            if (child instanceof ShellNode) {
                TerminalNode token = ((ShellNode) child).firstToken();
                if (token != null) {
                    return token;
                }
            }
        }
        return null;
    }
}
