package t3.utils.shell.session;

/**
 * Gives the server a shell tab was opened on: a ConnectionHandle of one member of the connection's
 * deployment.
 */
@FunctionalInterface
public interface ShellContextSupplier
{
	Object get();
}
