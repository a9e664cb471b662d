/*
 * Parses scripts with the ShellParser and the ShellCommandParser and checks three things: where
 * statement ranges start and end, which call chains count as find or aggregate calls, and the
 * token types the lexer gives separators. syntaxErrors builds a lexer, relaxed for shell syntax or
 * not, and counts the parser's errors over a whole script. ranges cuts the script text at each
 * StatementRange.
 */
package t3.utils.shell.parser.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.Token;
import org.junit.jupiter.api.Test;

import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.shell.command.ParsedCommand;
import t3.utils.shell.command.ShellCommandParser;
import t3.utils.shell.command.StatementRange;

/**
 * How IntelliShell splits a script into the statements it runs: shell lines "use", "show" and "help" in
 * shell-syntax mode, statements joined on one line, lone terminators, find chains, and the token numbers
 * that the editor hard-codes.
 */
class ShellStatementsTest {

    /** What IntelliShellComposite.hasSyntaxErrors and needsRelaxedParse count. */
    private static int syntaxErrors(String source, boolean shellSyntax) {
        ShellParser parser = new ShellParserFactory(new ShellLexerFactory(source).relaxed(shellSyntax).createLexer())
            .createParser();
        // Removing the listeners keeps the expected errors off the console, while the parser still
        // keeps its count.
        parser.removeErrorListeners();
        parser.script();
        return parser.getNumberOfSyntaxErrors();
    }

    private static List<String> ranges(String script, boolean shellSyntax) {
        List<StatementRange> ranges = ShellCommandParser.parse(script, shellSyntax);
        // A range's end is inclusive, hence the +1 for substring.
        return ranges.stream().map(r -> script.substring(r.start, r.end + 1)).collect(Collectors.toList());
    }

    private static StatementContext statement(String script) {
        // Parses without shell syntax and takes the first command's statement tree, which the find
        // and aggregate checks inspect.
        return ((ParsedCommand) ShellCommandParser.parseCommands(script, false).get(0)).getStatement();
    }

    @Test
    void shellLinesParseOnlyInShellSyntax() {
        String script = "use my-db\nshow dbs\nhelp\nhelp admin\ndb.c.find(); x = {a: 1}\n"
            + "function f() { var y = 1; }\nuser = 1";
        // Without shell syntax, the lines starting with use, show and help are not valid script
        // and produce errors; with shell syntax there are none.
        assertTrue(syntaxErrors(script, false) > 0);
        assertEquals(0, syntaxErrors(script, true));
        // The two statements on the fifth line become separate ranges, and the semicolon stays
        // with the first.
        assertEquals(List.of("use my-db", "show dbs", "help", "help admin", "db.c.find();", "x = {a: 1}",
            "function f() { var y = 1; }", "user = 1"), ranges(script, true));
    }

    @Test
    void shellLineTakesTheRestOfItsLineAndLoneTerminatorsJoinTheirStatement() {
        // The use line keeps the following find in its range, because a shell line runs to the end
        // of its line.
        assertEquals(List.of("use test; db.c.find()", "show collections"),
            ranges("use test; db.c.find()\nshow collections", true));
        // The doubled semicolon stays in the range of the assignment instead of forming an empty
        // statement.
        assertEquals(List.of("a = 1;;", "function f() {}", "b"), ranges("a = 1;;\nfunction f() {}\nb", false));
    }

    @Test
    void findChainsAreRecognised() {
        assertTrue(ShellCommandParser.isFindCall(statement("db.c.find({a: 1}).sort({b: 1}).skip(5).limit(10)")));
        assertTrue(ShellCommandParser.isFindCall(statement("db['c'].find()")));
        assertTrue(ShellCommandParser.isFindCall(statement("db.getCollection('c').find().pretty()")));
        assertTrue(ShellCommandParser.isFindCall(statement("db.getSiblingDB('d').c.find()")));
        assertTrue(ShellCommandParser.isAggregateCall(statement("db.c.aggregate([{$match: {}}])")));
        // A chain ending in toArray no longer counts as a find, and neither does one whose
        // receiver is not db.
        assertFalse(ShellCommandParser.isFindCall(statement("db.c.find().toArray()")));
        assertFalse(ShellCommandParser.isFindCall(statement("x.c.find()")));
        // a call that is not getSiblingDB before the collection ends the match instead of looping
        assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> assertFalse(ShellCommandParser.isFindCall(statement("getDb().users.find()"))));
    }

    @Test
    void tokenNumbersThatTheCodeHardCodes() {
        // Only tokens whose text is a semicolon, comma or newline are kept, in source order.
        List<? extends Token> tokens = new ShellLexer("for (;;) f(a, b);\n").getAllTokens();
        List<Integer> types = tokens.stream().filter(t -> ";,\n".contains(t.getText()))
            .map(Token::getType).collect(Collectors.toList());
        // for-clause separators 9 and commas 10 (CodeFormatter); terminators 2 and 105 (IntelliShellComposite)
        assertEquals(List.of(9, 9, 10, 2, 105), types);
    }
}
