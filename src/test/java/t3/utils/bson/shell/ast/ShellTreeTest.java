/*
 * Checks the parse tree layer under the script readers. Reader parses a source, walks its program
 * body with the ValueCollector listener it extends, and records each top-level call it is handed.
 * The tests then inspect those calls with ContextUtil and with the ValueCollector lookups. A name
 * used as an argument resolves to the expression bound to it by an earlier assignment, var or
 * function declaration. Two tests use the generated ShellParser directly, to check the strict
 * lexer mode and the counting of errors.
 */
package t3.utils.bson.shell.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

import t3.utils.shell.parser.antlr.ShellLexer;

/**
 * The parse tree rules that the script readers rest on: call chains read into their calls, the forms
 * that name a collection, literal values, variables bound before a call, the source of each aggregation
 * stage, and syntax errors with their position.
 */
class ShellTreeTest {

    /** Reads a script as the aggregation and map-reduce readers do: its top-level calls, with the bindings before them. */
    static class Reader extends ValueCollector {

        /**
         * Filled in walk order. A whole chain such as find(...).limit(10) counts as one entry.
         */
        final List<MemberExpression> calls = new ArrayList<>();

        Reader(String source) {
            super(source);
            // The walk runs inside the constructor, so the calls and the collected bindings are
            // complete once construction returns.
            ParseTreeWalker.DEFAULT.walk(this, new ShellParser(source).parseProgram().body());
        }

        @Override
        protected void visitCall(MemberExpression call) {
            calls.add(call);
        }
    }

    @Test
    void callChainReadsIntoItsCalls() {
        String src = "db.users.find({age: {$gt: 20}}, {name: 1}).sort({name: -1}).skip(5).limit(10)";
        Reader reader = new Reader(src);
        // The whole chain is a single top-level call.
        assertEquals(1, reader.calls.size());
        List<String> calls = new ArrayList<>();
        MemberExpression call = reader.calls.get(0);
        MemberExpression find = null;
        // Starts at the outermost call, limit, and works inward. Each call's object is the access
        // that names its method, and that access's object is the next inner call, until it is no
        // longer a MemberExpression. Inserting at index 0 puts the calls back in source order, and
        // find ends up holding the innermost call.
        while (call != null) {
            CallExpression member = (CallExpression) call.getObject();
            // Each argument is shown as its exact source text.
            calls.add(0, member.getName().getIdentifier().getText() + call.getArgumentList().getArguments().stream()
                .map(argument -> ContextUtil.subSourceText(argument, src)).collect(Collectors.toList()));
            find = call;
            call = member.getObject() instanceof MemberExpression ? (MemberExpression) member.getObject() : null;
        }
        assertEquals(List.of("find[{age: {$gt: 20}}, {name: 1}]", "sort[{name: -1}]", "skip[5]", "limit[10]"), calls);
        // stringArgOf reads the collection name from db.users in front of the call named find.
        assertEquals("users", reader.stringArgOf(find, "find"));
    }

    @Test
    void collectionIsNamedInEachForm() {
        // Dot access, bracket access, getCollection with a literal and getCollection with a var
        // bound earlier all give the same name.
        for (String src : List.of("db.users.aggregate([])", "db['users'].aggregate([])",
            "db.getCollection(\"users\").aggregate([])", "var name = 'users'\ndb.getCollection(name).aggregate([])")) {
            Reader reader = new Reader(src);
            assertEquals("users", reader.stringArgOf(reader.calls.get(0), "aggregate"), src);
        }
        Reader other = new Reader("db.users.find()");
        // When asked for a method the call does not name, stringArgOf gives null.
        assertNull(other.stringArgOf(other.calls.get(0), "aggregate"));
    }

    @Test
    void literalsKeepTheirValues() {
        // In the script text, s holds a single quote escaped with a backslash, and r is a regex
        // with a slash inside a character class.
        String src = "db.c.insert({n: 42, big: 3000000000, d: 1.5, s: 'it\\'s', t: true, z: null, r: /a[/]b/i, "
            + "id: ObjectId(\"5f1d7a3b2c4e5a6b7c8d9e0f\"), a: [1, 'two', {three: 3}], o: {x: -1}, 'q k': `t${1}`})";
        Reader reader = new Reader(src);
        ObjectLiteralContext doc = (ObjectLiteralContext) ContextUtil.argsOfCall(reader.calls.get(0)).get(0);
        // objectToMap gives the raw entries, and resolveMap turns them into Java values where it
        // can.
        Map<?, ?> values = reader.resolveMap(reader.objectToMap(doc));
        // 42 fits in an int, but 3000000000 does not and comes back as a double.
        assertEquals(42, values.get("n"));
        assertEquals(3.0E9, values.get("big"));
        assertEquals(1.5, values.get("d"));
        // Strings keep their quotes until unquote strips them and resolves the escaped quote.
        assertEquals("it's", ValueCollector.unquote(values.get("s")));
        assertEquals(true, values.get("t"));
        assertTrue(values.containsKey("z"));
        assertNull(values.get("z"));
        // Regexes, ObjectId calls and arrays are kept as their source text. A nested object
        // becomes a map whose values are text, so -1 stays the string "-1".
        assertEquals("/a[/]b/i", values.get("r"));
        assertEquals("ObjectId(\"5f1d7a3b2c4e5a6b7c8d9e0f\")", values.get("id"));
        assertEquals("[1, 'two', {three: 3}]", values.get("a"));
        assertEquals(Map.of("x", "-1"), values.get("o"));
        // A quoted key keeps its quotes, and a template literal is kept as written.
        assertEquals("`t${1}`", values.get("'q k'"));

        // The entries are in source order, so index 6 is r and index 8 is a.
        List<?> entries = ContextUtil.accessorsOf(doc);
        PropertyAssignment regex = (PropertyAssignment) entries.get(6);
        assertTrue(((LiteralExpression) regex.getValue()).getValue() instanceof RegexLiteral);
        // Array elements keep their tree types: two literals, then an object literal.
        ArrayLiteralContext array = (ArrayLiteralContext) ((PropertyAssignment) entries.get(8)).getValue();
        assertEquals(List.of(LiteralExpression.class, LiteralExpression.class, ObjectLiteralContext.class),
            ContextUtil.paramsOf(array).stream().map(Object::getClass).collect(Collectors.toList()));
    }

    @Test
    void shellLineArgumentIsARawLiteralWithTheStrictMarker() {
        ProgramContext program = new t3.utils.shell.parser.antlr.ShellParser(
            new ShellLexer("show dbs").setStrict(true).getTokenStream()).parse().getProgram();
        LiteralExpression argument = (LiteralExpression) ((StatementContext) program.body().getChild(1))
            .getExpression().getCallChain().getArguments().get(0);
        // Under the strict lexer, the argument of the show line is a raw token carrying a strict
        // marker, not an identifier.
        assertTrue(argument.getValue() instanceof RawToken);
        assertNotNull(argument.getValue().getStrictMarker());
        assertEquals("dbs", argument.getText());
    }

    @Test
    void variablesAndStageSourcesAreResolved() {
        // Before the aggregate call that uses p2, the script binds __disabled by plain assignment,
        // a var pipeline, a second var p2 set to pipeline, and a function.
        String src = "__disabled = [{stage: 2, source: {$limit: 5}}]\n"
            + "var pipeline = [{$match: {a: 1}}, {\"$project\": {\n    b: 1\n}}]\nvar p2 = pipeline\n"
            + "function f() {}\ndb.c.aggregate(p2, {allowDiskUse: true})";
        Reader reader = new Reader(src);
        // unwrapExpression follows p2 to pipeline and then to its array literal.
        ParserRuleContext pipeline = reader.unwrapExpression(ContextUtil.argsOfCall(reader.calls.get(0)).get(0));
        List<ParserRuleContext> stages = ContextUtil.paramsOf((ArrayLiteralContext) pipeline);
        List<AccessorProperty> first = ContextUtil.accessorProperties((ObjectLiteralContext) stages.get(0), src);
        List<AccessorProperty> second = ContextUtil.accessorProperties((ObjectLiteralContext) stages.get(1), src);
        assertEquals("$match", first.get(0).propertyName);
        // A stage's source is the text after the colon, leading space and line breaks included,
        // and a quoted key keeps its quotes.
        assertEquals(" {a: 1}", first.get(0).source);
        assertEquals("\"$project\"", second.get(0).propertyName);
        assertEquals(" {\n    b: 1\n}", second.get(0).source);
        // Bindings of any form are looked up by name: a plain assignment gives its array literal,
        // and a function declaration gives the declaration itself.
        assertTrue(reader.lookupContext("__disabled") instanceof ArrayLiteralContext);
        assertTrue(reader.lookupContext("f") instanceof NamedDeclaration);
    }

    @Test
    void syntaxErrorsAreCountedWithTheirPosition() {
        String src = "x = ;\ny = 1\nz = )\nvar a = [1, 2\nprint(a)";
        ParseResult result = new t3.utils.shell.parser.antlr.ShellParser(new ShellLexer(src).getTokenStream()).parse();
        ValueCollector collector = new ValueCollector(src);
        ParseTreeWalker.DEFAULT.walk(collector, result.getTree());
        assertEquals(3, result.getNumberOfSyntaxErrors());
        assertEquals(List.of("; line: 1 pos: 4", ") line: 3 pos: 4", "<missing ']'> line: 5 pos: 0"), collector.getErrors());

        // Parsed alone, the function text gives exactly one error, for the missing operand after
        // +.
        ParseResult function = new ShellParser("function (a) { return a + }").parse();
        // still a function, so that FunctionRepository reports the line of the error
        assertEquals(1, function.getNumberOfSyntaxErrors());
        assertTrue(function.getRoot() instanceof FunctionExpression);
    }
}
