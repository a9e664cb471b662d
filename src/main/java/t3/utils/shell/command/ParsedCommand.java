/*
 * Couples one top-level statement with the strict flag that CommandCollector had in effect when it
 * reached that statement.
 */
package t3.utils.shell.command;

import t3.utils.bson.shell.ast.StatementContext;

public class ParsedCommand
{
	private boolean strict;

	private StatementContext statement;

	public ParsedCommand(boolean strict, StatementContext statement)
	{
		this.strict = strict;
		this.statement = statement;
	}

	public boolean isStrict()
	{
		return strict;
	}

	public StatementContext getStatement()
	{
		return statement;
	}
}
