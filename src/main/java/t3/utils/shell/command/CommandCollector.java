/*
 * Walks a parsed shell script and appends one ParsedCommand per top-level statement to a list the
 * caller supplies. Each one is tagged with the strict flag in effect when the walk enters that
 * statement, and nested statements are counted but never collected.
 */
package t3.utils.shell.command;

import java.util.List;

import t3.utils.bson.shell.ast.LiteralExpression;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.bson.shell.ast.StatementListener;

final class CommandCollector extends StatementListener
{
	/**
	 * Nesting level of the statement being walked; 1 means top level, so a statement inside
	 * another one is never added.
	 */
	private int depth = 0;

	final boolean useStrict;

	private boolean strict;

	final List commands;

	CommandCollector(boolean useStrict, final List commands)
	{
		this.useStrict = useStrict;
		this.commands = commands;

		strict = useStrict;
	}

	@Override
	public void enterLiteral(LiteralExpression ctx)
	{
		if (ctx.getValue().getStrictMarker() != null)
		{
			// The flag is sticky and never resets. A marked literal inside the first statement
			// leaves that statement non-strict, because it was already recorded on entry, but
			// makes every later one strict.
			strict = true;
		}
	}

	@Override
	public void enterStatement(StatementContext ctx)
	{
		++depth;

		// Only top-level statements become commands
		if (depth == 1)
		{
			commands.add(new ParsedCommand(strict, ctx));
		}
	}

	@Override
	public void exitStatement(StatementContext ctx)
	{
		--depth;
	}
}
