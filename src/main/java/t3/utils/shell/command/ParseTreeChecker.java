package t3.utils.shell.command;

import java.util.regex.Pattern;

import org.antlr.v4.runtime.misc.Interval;

import t3.utils.bson.shell.ast.StatementContext;

/**
 * Tells whether a statement may change what the shell is connected to: the database (use, an
 * assignment to db), the server (connect(), new Mongo()) or the user (auth(), logout()).
 */
public class ParseTreeChecker
{
	private static final Pattern CONNECTION_CHANGE = Pattern.compile(
		"^\\s*use(\\s|$)|(^|[^\\w.$])db\\s*=[^=]|(^|[^\\w.$])connect\\s*\\(|\\bnew\\s+Mongo\\s*\\(|\\.(auth|logout)\\s*\\(");

	public boolean mayInvalidateConnection(StatementContext statement)
	{
		return CONNECTION_CHANGE.matcher(sourceOf(statement)).find();
	}

	/**
	 * The statement as written, with its white space.
	 */
	private static String sourceOf(StatementContext statement)
	{
		if (statement.start == null || statement.stop == null || statement.stop.getStopIndex() < statement.start.getStartIndex())
			return statement.getText();
		return statement.start.getInputStream().getText(Interval.of(statement.start.getStartIndex(), statement.stop.getStopIndex()));
	}
}
