/*
 * Parse-tree node for a branch, built by copying an existing ArgumentContext and giving access to
 * its ArgumentContext children by index or as a list. A JsTreeListener or JsTreeVisitor gets the
 * branch-specific callbacks. Any other listener gets nothing, and any other visitor just visits
 * the children.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class BranchContext extends ArgumentContext {

    public List getChildRules() {
        return getRuleContexts(ArgumentContext.class);
    }

    public ArgumentContext getChildRule(int i) {
        return getRuleContext(ArgumentContext.class, i);
    }

    public BranchContext(ArgumentContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if ( listener instanceof JsTreeListener ) ((JsTreeListener)listener).enterBranch(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if ( listener instanceof JsTreeListener ) ((JsTreeListener)listener).exitBranch(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if ( visitor instanceof JsTreeVisitor ) return ((JsTreeVisitor<? extends T>)visitor).visitBranch(this);
        else return visitor.visitChildren(this);
    }
}
