/*
 * Exposes the ArgumentContext children of an expression list node through the inherited
 * rule-context lookups, so callers read the comma separated items in order or pick one by
 * position.
 */
package t3.utils.shell.syntax.ast;

import java.util.List;

import t3.utils.bson.shell.ast.ArgumentContext;
import t3.utils.bson.shell.ast.ExpressionListContext;

/**
 * Comma separated expressions.
 */
public class ArgumentSequence extends ExpressionListContext {

    public List<ArgumentContext> getItems() {
        return getRuleContexts(ArgumentContext.class);
    }

    public ArgumentContext get(int i) {
        return getRuleContext(ArgumentContext.class, i);
    }

    public ArgumentContext getChildRule(int i) {
        return get(i);
    }

    public boolean isEmpty() {
        return getItems().isEmpty();
    }
}
