/*
 * Holds one command-line argument as a flag plus an optional argument, where null means none; both
 * fields are final. Equality and hash use both parts, so "--db" with and without a value are
 * different arguments. toString joins them with a space, e.g. "--db test".
 */
package app.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * One command-line argument of an external tool: a flag such as "--db", with an optional value.
 */
public class CliArgument implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String flag;
	private final String argument;

	public CliArgument(String flag)
	{
		this(flag, null);
	}

	public CliArgument(String flag, String argument)
	{
		this.flag = flag;
		this.argument = argument;
	}

	public CliArgument(CliArgument other)
	{
		this(other.flag, other.argument);
	}

	public String getFlag()
	{
		return flag;
	}

	/**
	 * The flag, which names the argument.
	 */
	public String getName()
	{
		return flag;
	}

	public String getArgument()
	{
		return argument;
	}

	public boolean hasArgument()
	{
		// Only null counts as no argument, so an empty argument still makes toString return "--db
		// " with a trailing space.
		return argument != null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CliArgument))
			return false;
		CliArgument other = (CliArgument) o;
		// Objects.equals makes two null flags or two null arguments compare equal instead of
		// throwing.
		return Objects.equals(flag, other.flag) && Objects.equals(argument, other.argument);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(flag, argument);
	}

	@Override
	public String toString()
	{
		return hasArgument() ? flag + " " + argument : flag;
	}
}
