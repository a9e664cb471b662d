package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * One clause of a switch.
 */
public class SwitchCaseContext extends ShellNode {
    /** A label before the clause; switch cases carry none. */
    public TerminalNode getLabel() {
        return getToken(ShellLexer.Identifier, 0);
    }

    /** The case or default clause. */
    public ParserRuleContext getStatement() {
        return getRuleContext(ParserRuleContext.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitSwitchCase(this);
        return visitor.visitChildren(this);
    }
}
