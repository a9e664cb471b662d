/*
 * Represents a function declaration and adds a getName alias for the name token on top of
 * FunctionBodyContext. Listeners get declaration-specific events. accept keeps AST visitors on
 * visitFunctionBody, so declarations share their handling with the parent type.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * A function declaration.
 */
public class NamedDeclaration extends FunctionBodyContext {
    public TerminalNode getName() {
        // Returns the same token as getIdentifier, so it is null exactly when getIdentifier is.
        return getIdentifier();
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).enterNamedDeclaration(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof JsTreeListener) ((JsTreeListener) listener).exitNamedDeclaration(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Tested before JsTreeVisitor, so visitNamedDeclaration runs only for visitors outside the
        // AST hierarchy.
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitFunctionBody(this);
        if (visitor instanceof JsTreeVisitor) return (T) ((JsTreeVisitor) visitor).visitNamedDeclaration(this);
        return visitor.visitChildren(this);
    }
}
