/*
 * Function parameter list as the JsTreeListener and JsTreeVisitor see it. It extends
 * ParametersContext, so AstVisitorBase handles it through visitParameters exactly like its parent.
 * getItems gives a single mixed list of every parameter.
 */
package t3.utils.bson.shell.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * The parameters of a function.
 */
public class ParamList extends ParametersContext {
    /** The parameters, the rest parameter included. */
    public List<ParserRuleContext> getItems() {
        // Asking for ParserRuleContext.class matches every rule child. The list therefore holds
        // the plain parameters and the rest parameter in source order, while comma tokens are left
        // out.
        return getRuleContexts(ParserRuleContext.class);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterParamList(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitParamList(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // AstVisitorBase is checked before JsTreeVisitor, so such a visitor never reaches
        // visitParamList.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitParameters(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitParamList(this);
        return visitor.visitChildren(this);
    }
}
