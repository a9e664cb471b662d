/*
 * Node whose items print one per line. Only AstVisitorBase has a dedicated call,
 * visitProgramLines.
 */
package t3.utils.bson.shell.ast;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Items printed one a line.
 */
public class ProgramLinesContext extends ShellNode {
    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof AstVisitorBase) return (T) ((AstVisitorBase) visitor).visitProgramLines(this);
        return visitor.visitChildren(this);
    }
}
