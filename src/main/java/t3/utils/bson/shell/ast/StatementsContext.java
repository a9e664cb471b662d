package t3.utils.bson.shell.ast;

/**
 * A statement list: the top level of a script, a block, a function body or a case clause.
 */
public class StatementsContext extends ShellNode {
}
