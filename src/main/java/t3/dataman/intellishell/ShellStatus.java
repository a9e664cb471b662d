package t3.dataman.intellishell;

/**
 * The state shown above the IntelliShell editor: nothing, or the offer to restart a shell that ended.
 */
enum ShellStatus
{
	NONE, RESTART
}
