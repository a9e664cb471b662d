package t3.utils.bson.shell.ast;

/**
 * The scope a listener reads a script in, handed to BaseListener.
 */
public class ParseScope {
}
