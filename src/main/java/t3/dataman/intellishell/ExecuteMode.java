package t3.dataman.intellishell;

/**
 * What an IntelliShell run executes: the whole script, the statement at the cursor or the selection.
 */
public enum ExecuteMode
{
	EXECUTE_SCRIPT, EXECUTE_AT_CURSOR, EXECUTE_SELECTION
}
