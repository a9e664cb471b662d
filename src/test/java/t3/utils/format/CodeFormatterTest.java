/*
 * Checks CodeFormatter.format on a script covering declarations, template strings, a regex
 * literal, chained calls, if/else chains, loops, functions, arrow functions and try/catch/finally.
 * It also checks ScriptFormatter.format, which keeps comments and moves a caret offset along with
 * the code. The expected text shows semicolons added and object literals broken one level per
 * brace, two spaces a level.
 */
package t3.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.utils.shell.parser.antlr.ShellParser;
import t3.utils.shell.parser.antlr.ShellParserFactory;
import t3.utils.shell.parser.format.ScriptFormatter;

/**
 * The code formatter of shell commands and of IntelliShell's format action: one statement a line, braced
 * bodies, two spaces an indent level, and output that parses again to the same text.
 */
class CodeFormatterTest {

    private static final String SCRIPT = "var x = 1, y = `a ${x} b`\n"
        + "db.c.find({a: 1, b: {$in: [1, -2]}, r: /x[/]y/i}).sort({c: -1}).limit(10)\n"
        + "if (x > 1 && typeof y === 'string') { print(x) } else if (y) print(y); else z = x instanceof Array ? 1 : 2\n"
        + "for (let i = 0; i < 3; i++) x += i\n"
        + "for (const [k, v] of Object.entries(o)) continue\n"
        + "do { x-- } while (x > 0)\n"
        + "function f(a, b = 2, ...rest) { return a + b }\n"
        + "var g = async function (q) { return q.map(e => e * 2).filter((e, i) => { return i > 0 }) }\n"
        + "try { f() } catch (e) { throw new Error(e) } finally { done() }\n";

    /**
     * Keys and values are joined without a space after the colon; else if becomes a nested else
     * block, unbraced bodies get braces, function loses its space before the parameters, and the
     * text ends with done();} and no final newline.
     */
    private static final String FORMATTED = "var x = 1, y = `a ${x} b`;\n"
        + "db.c.find({\n  a:1, b:{\n    $in:[1, -2]\n  }, r:/x[/]y/i\n}).sort({\n  c:-1\n}).limit(10);\n"
        + "if (x > 1 && typeof y === 'string') {\n  print(x);\n} else {\n  if (y) {\n    print(y);\n  } else {\n"
        + "    z = x instanceof Array ? 1 : 2;\n  }\n}\n"
        + "for (let i = 0; i < 3; i++) {\n  x += i;\n}\n"
        + "for (const [k, v] of Object.entries(o)) {\n  continue;\n}\n"
        + "do {\n  x--;\n} while (x > 0);\n"
        + "function f(a, b = 2, ...rest) {\n  return a + b;\n}\n"
        + "var g = async function(q) {\n  return q.map(e => e * 2).filter((e, i) => {\n    return i > 0;\n  });\n};\n"
        + "try {\n  f();\n} catch (e) {\n  throw new Error(e);\n} finally {\n  done();}";

    @Test
    void formatsStatementsOneALineWithBracedIndentedBodies() {
        assertEquals(FORMATTED, CodeFormatter.format(SCRIPT));
        // Formatting already formatted text returns it unchanged.
        assertEquals(FORMATTED, CodeFormatter.format(FORMATTED));
        ShellParser parser = new ShellParserFactory(FORMATTED).createParser();
        // Error listeners are removed so nothing is printed; the error count alone tells whether
        // the output parses.
        parser.removeErrorListeners();
        parser.script();
        assertEquals(0, parser.getNumberOfSyntaxErrors());
        // An unclosed brace makes format throw.
        assertThrows(RuntimeException.class, () -> CodeFormatter.format("db.c.find({a: 1)"));
    }

    @Test
    void formatActionKeepsCommentsAndTheCaretOnTheSameCode() {
        String script = "// users over 20\ndb.users.find({age: {$gt: 20}}).limit(5)\nprint( 'done' )\n"
            + "x = 1 /* one */\n/* end */";
        // The second argument is a caret offset, here where $gt starts; the result pairs the new
        // text with the caret's new offset, which must again point at $gt.
        Pair<String, Integer> result = new ScriptFormatter().format(script, script.indexOf("$gt"));
        assertEquals("// users over 20\ndb.users.find({\n  age:{\n    $gt:20\n  }\n}).limit(5);\nprint('done');\n"
            + "x = 1;\n/* one */\n/* end */", result.getFirst());
        assertEquals(result.getFirst().indexOf("$gt"), (int) result.getSecond());
        // Input that can't be parsed gives null here rather than an exception.
        assertNull(new ScriptFormatter().format("use test\ndb.c.find(", 0));
    }
}
