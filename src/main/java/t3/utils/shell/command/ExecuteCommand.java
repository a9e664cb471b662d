/*
 * Holds one submitted block of shell text with a random id, its trimmed raw form, a formatted
 * display form and two flags. The display form is computed once in the constructor. getStatements
 * reparses the raw text on every call through ShellCommandParser.parseCommands.
 */
package t3.utils.shell.command;

import com.google.common.base.Strings;

import java.util.List;
import java.util.UUID;

import app.utils.StringUtils2;
import t3.utils.format.CodeFormatter;

public class ExecuteCommand
{
	private final UUID    id = UUID.randomUUID();
	private final boolean useStrict;
	private final String  rawCommandsText;
	private final String  safeCommandsText;
	private final boolean passDirectlyToShell;

	public ExecuteCommand(String rawCommandsText, boolean useStrict, boolean passDirectlyToShell)
	{
		this.useStrict = useStrict;

		// Null becomes an empty string, so later parsing and formatting never see null, and
		// surrounding whitespace does not reach the parser.
		this.rawCommandsText = Strings
			.nullToEmpty(rawCommandsText)
			.trim();

		String safeCommandsText;

		try
		{
			// Any exception from formatting falls back to StringUtils2.toSafeString of the raw
			// text, so unformattable input never makes construction fail.
			safeCommandsText = CodeFormatter.formatSource(this.rawCommandsText, useStrict);

		} catch (Exception ex) {

			safeCommandsText = StringUtils2.toSafeString(this.rawCommandsText);
		}

		this.safeCommandsText = safeCommandsText;

		this.passDirectlyToShell = passDirectlyToShell;
	}

	public UUID getId()
	{
		return id;
	}

	public boolean isUseStrict()
	{
		return useStrict;
	}

	public String getRawCommandsText()
	{
		return rawCommandsText;
	}

	public String getSafeCommandsText()
	{
		return safeCommandsText;
	}

	public boolean isPassDirectlyToShell()
	{
		return passDirectlyToShell;
	}

	/**
	 * The top-level statements of the text, each with the strict flag in effect (ParsedCommand).
	 */
	public List getStatements()
	{
		return ShellCommandParser.parseCommands(rawCommandsText, useStrict);
	}

	@Override
	public String toString()
	{
		return "IntelliShellExecuteCommand{" +
			       "id=" + id +
			       ", useStrict=" + useStrict +
			       ", rawCommandsText='" + rawCommandsText + '\'' +
			       ", safeCommandsText='" + safeCommandsText + '\'' +
			       ", passDirectlyToShell=" + passDirectlyToShell + '}';
	}
}
