package t3.utils.bson.shell.ast;

/**
 * An expression; each kind of expression is a subclass.
 */
public class ArgumentContext extends ShellNode {
}
