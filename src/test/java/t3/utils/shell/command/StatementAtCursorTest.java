package t3.utils.shell.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

/**
 * The statement at the cursor, as IntelliShell chooses it: the script is split into statement
 * ranges ("use" and "show" take the rest of their line), and the range holding the caret or
 * selection is the one that runs.
 */
class StatementAtCursorTest
{
	private static final String SCRIPT = "db.a.find()\n"
		+ "use shop; db.b.find({x: 1})\n"
		+ "\n"
		+ "db.c.aggregate([\n  {$match: {}}\n]);\n";

	private static String textAt(List<StatementRange> ranges, int from, int to)
	{
		Point selection = new Point(from, to);
		return ranges.stream().filter(r -> r.contains(selection))
			.map(r -> SCRIPT.substring(r.start, r.end + 1)).collect(Collectors.joining("|"));
	}

	@Test
	void theRangeAtTheCaretOrSelectionIsChosen()
	{
		List<StatementRange> ranges = ShellCommandParser.parse(SCRIPT, true);
		assertEquals(3, ranges.size());

		assertEquals("db.a.find()", textAt(ranges, 4, 4));
		assertEquals("db.a.find()", textAt(ranges, 11, 11));
		int second = SCRIPT.indexOf("use");
		assertEquals("use shop; db.b.find({x: 1})", textAt(ranges, second + 1, second + 1));
		int third = SCRIPT.indexOf("{$match");
		assertTrue(textAt(ranges, third, third + 3).startsWith("db.c.aggregate(["));

		int blank = SCRIPT.indexOf("\n\n") + 1;
		assertEquals("", textAt(ranges, blank, blank));
		assertFalse(ranges.get(0).touches(new Point(blank, blank)));
		assertTrue(ranges.get(1).touches(new Point(0, second + 2)));
	}
}
