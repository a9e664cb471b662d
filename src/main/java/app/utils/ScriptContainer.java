package app.utils;

/**
 * A tab that holds a script which it runs in a shell.
 */
public interface ScriptContainer
{
	ShellMode getShellMode();
}
