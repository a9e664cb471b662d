package t3.utils.shell.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

import t3.utils.bson.shell.ast.StatementContext;

/**
 * Statements of a script that run together, with the character range they cover: start is the
 * offset of the first character, end the offset of the last one (inclusive).
 */
public class StatementRange
{
	public int start;
	public int end;
	private final List<StatementContext> statements;

	/**
	 * The statements, in source order, of the given script text.
	 */
	public StatementRange(List statements, String source)
	{
		this.statements = new ArrayList<>(statements);
		StatementContext first = this.statements.get(0);
		StatementContext last = this.statements.get(this.statements.size() - 1);
		this.start = first.getStart() == null ? 0 : first.getStart().getStartIndex();
		this.end = last.getStop() == null ? source.length() - 1 : last.getStop().getStopIndex();
	}

	public List<StatementContext> getStatements()
	{
		return statements;
	}

	/**
	 * Whether the selection (x to y; a caret when equal) lies within the range; a caret just after
	 * its last character counts as inside.
	 */
	public boolean contains(Point selection)
	{
		return selection.x >= start && selection.y <= end + 1;
	}

	/**
	 * Whether the selection and the range overlap.
	 */
	public boolean touches(Point selection)
	{
		return selection.x <= end + 1 && selection.y >= start;
	}

	@Override
	public String toString()
	{
		return "StatementRange[" + start + ".." + end + ", " + statements.size() + " statements]";
	}
}
