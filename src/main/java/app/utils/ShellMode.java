package app.utils;

/**
 * How a script container runs its scripts; IntelliShell runs them in the default way.
 */
public enum ShellMode
{
	DEFAULT
}
