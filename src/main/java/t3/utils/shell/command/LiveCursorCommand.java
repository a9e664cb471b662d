/*
 * Pairs an aggregate query with an open driver Cursor and a supplier, all stored as given and
 * exposed through getters. The base class receives the fixed label "Aggregate" together with the
 * shell command, strict flag and session context.
 */
package t3.utils.shell.command;

import com.mongodb.Cursor;

import java.util.function.Supplier;

import t3.utils.shell.session.ShellContext;

public class LiveCursorCommand extends CommandBase
{
	private final t3.utils.query.model.AggregateQuery aggregateQuery;

	private final Cursor cursor;

	private final Supplier queryFactory;

	public LiveCursorCommand(
		t3.utils.query.model.AggregateQuery aggregateQuery,
		Cursor                       cursor,
		Supplier queryFactory,
		ShellCommand                 shellCommand,
		boolean                      strict,
		ShellContext                 shellContext)
	{
		super("Aggregate", shellCommand, strict, shellContext);

		this.aggregateQuery = aggregateQuery;
		this.cursor = cursor;
		this.queryFactory = queryFactory;
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public t3.utils.query.model.AggregateQuery getAggregateQuery()
	{
		return aggregateQuery;
	}

	public Supplier getQueryFactory()
	{
		return queryFactory;
	}

	@Override
	public String toString()
	{
		// Only the cursor and the base class text appear here; the query and the supplier are left
		// out.
		return "IntelliShellLiveCursor{" +
			       "cursor=" + cursor +
			       '}' + " " + super.toString();
	}

}
