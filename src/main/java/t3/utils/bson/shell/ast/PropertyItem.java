package t3.utils.bson.shell.ast;

/**
 * A member of an object literal or class body.
 */
public class PropertyItem extends ShellNode {
}
