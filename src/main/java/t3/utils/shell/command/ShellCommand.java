/*
 * One executable unit of a submission: the exact source span, its formatted form, the originating
 * ExecuteCommand and its 1-based position. The total count starts at -1 and is filled in once all
 * commands of a submission are built, so isLastCommand gives a meaningful answer only after
 * setTotalNumberOfCommands. getBatch, getScript, isLast and getStatementCount return the same
 * values as getOriginatingCommand, getRawSource, isLastCommand and getTotalNumberOfCommands.
 */
package t3.utils.shell.command;

import app.utils.StringUtils2;
import t3.utils.format.CodeFormatter;

public class ShellCommand
{
	public static ShellCommand ofExecuteCommand(ExecuteCommand executeCommand)
	{
		// Wraps a whole ExecuteCommand as a single command with source "<null>", number 1 and
		// total 1, so isLastCommand is true for it.
		ShellCommand shellCommand = new ShellCommand(
			"<null>",
			false,
			executeCommand,
			1,
			false);

		shellCommand.setTotalNumberOfCommands(1);

		return shellCommand;
	}

	private final String rawSource;
	private final String safeSource;

	private final ExecuteCommand originatingCommand;

	private final int commandNumber;

	/**
	 * Stays -1 until set; commands built by the parser are numbered from 1, so isLastCommand is
	 * false for them until then.
	 */
	private int totalNumberOfCommands = -1;

	private final boolean connectionPotentiallyInvalid;

	public ShellCommand(String             rawSource,
	                    boolean 		   strict,
	                    ExecuteCommand     originatingCommand,
	                    int                commandNumber,
	                    boolean            connectionPotentiallyInvalid)
	{
		this.rawSource = rawSource;
		this.originatingCommand = originatingCommand;
		this.commandNumber = commandNumber;
		this.connectionPotentiallyInvalid = connectionPotentiallyInvalid;

		String safeSource;

		try
		{
			// The strict flag only affects this formatting and is not kept; on any formatting
			// exception the raw source goes through StringUtils2.toSafeString instead.
			safeSource = CodeFormatter.formatSource(rawSource, strict);

		} catch (Exception ex) {

			safeSource = StringUtils2.toSafeString(rawSource);
		}

		this.safeSource = safeSource;
	}

	public String getRawSource()
	{
		return rawSource;
	}

	public String getSafeSource()
	{
		return safeSource;
	}

	public ExecuteCommand getOriginatingCommand()
	{
		return originatingCommand;
	}

	public int getCommandNumber()
	{
		return commandNumber;
	}

	public int getTotalNumberOfCommands()
	{
		return totalNumberOfCommands;
	}

	public void setTotalNumberOfCommands(int totalNumberOfCommands)
	{
		this.totalNumberOfCommands = totalNumberOfCommands;
	}

	public boolean isLastCommand()
	{
		// Example: the third of three commands has commandNumber 3 and total 3, so this returns
		// true.
		return commandNumber == totalNumberOfCommands;
	}

	public boolean isConnectionPotentiallyInvalid()
	{
		return connectionPotentiallyInvalid;
	}

	/**
	 * The submitted text this command is part of; commands of one submission share its id.
	 */
	public ExecuteCommand getBatch()
	{
		return originatingCommand;
	}

	public String getScript()
	{
		return rawSource;
	}

	public boolean isLast()
	{
		return isLastCommand();
	}

	public int getStatementCount()
	{
		return totalNumberOfCommands;
	}

	@Override
	public String toString()
	{
		return
			      "IntelliShellCommand{" +
			             "rawSource='" + rawSource + '\'' +
			             ", safeSource='" + safeSource + '\'' +
			             ", originatingExecuteCommand=" + originatingCommand +
			             ", commandNumber=" + commandNumber +
			             ", totalNumberOfCommands=" + totalNumberOfCommands +
			             ", isConnectionPotentiallyInvalid=" + connectionPotentiallyInvalid + '}';
	}
}
