/*
 * Covers three readers of mongo shell text built on the parse tree. FindQueryParser turns a pasted
 * find call chain into a CollectionQuery. A map-reduce script written by MapReduceScriptBuilder is
 * parsed and walked with MapReduceCallVisitor to recover its options. ParsedFunction accepts text
 * only when it is a single function expression, and it reports the parameter names.
 */
package t3.utils.bson.shell.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;

import t3.utils.collectionview.FindQueryParser;
import t3.utils.mapreduce.MapReduceCallVisitor;
import t3.utils.mapreduce.MapReduceContext;
import t3.utils.mapreduce.MapReduceScriptBuilder;
import t3.utils.mapreduce.OutputMode;
import t3.utils.query.model.CollectionQuery;

/**
 * Jobs that read mongo shell code through the parse tree: a pasted find query, a map-reduce script and
 * the check of a stored function.
 */
class ShellScriptJobsTest {

    @Test
    void pastedFindQueryFillsTheQueryBoxes() throws Exception {
        // Each link of the chain fills one part: find's first argument the filter, its second the
        // projection, then sort, skip and limit.
        CollectionQuery query = FindQueryParser.parseFindQuery(
            "db.users.find({age: {$gt: 20}}, {name: 1}).sort({name: -1}).skip(5).limit(10)");
        assertEquals("users", query.getCollectionName());
        assertEquals(new BasicDBObject("age", new BasicDBObject("$gt", 20)), query.getQuery());
        assertEquals(new BasicDBObject("name", 1), query.getProjection());
        assertEquals(new BasicDBObject("name", -1), query.getSort());
        assertEquals(5, query.getSkip());
        assertEquals(10, query.getLimit());

        // Statements may come before the find, and getCollection('orders') names the collection
        // just as db.orders would.
        assertEquals("orders", FindQueryParser.parseFindQuery("var n = 1\ndb.getCollection('orders').find()")
            .getCollectionName());
        // The brace left open is a syntax error, and its message begins with Syntax Error and a
        // line break.
        Exception error = assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.users.find({a: 1)"));
        assertTrue(error.getMessage().startsWith("Syntax Error:\n"), error.getMessage());
        // A well-formed call that is not find is refused as well.
        assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.users.count()"));
    }

    @Test
    void mapReduceScriptReadsBackTheOptionsItWasWrittenFrom() {
        Map<String, Object> options = new HashMap<>();
        options.put("mapReduce", "orders");
        options.put("map", "function() { emit(this.customer, this.total); }");
        options.put("reduce", "function(key, values) { return Array.sum(values); }");
        options.put("outAction", OutputMode.REPLACE);
        options.put("out", "totals");
        options.put("query", "{ status: \"A\" }");
        // An empty anonymous implementation is enough here, and the builder and the visitor are
        // given the same context.
        MapReduceContext context = new MapReduceContext() {
        };
        // The options are given in the form the builder takes: strings for the functions, out and
        // query, and an OutputMode for outAction.
        String script = new MapReduceScriptBuilder(context).buildScript(options, new HashMap<>());

        // as MapReduceRunner.deserialize reads it
        MapReduceCallVisitor visitor = new MapReduceCallVisitor(context, script);
        // The walker runs the visitor over the program body of the same script text the visitor
        // was given, and the visitor collects the options as it goes.
        ParseTreeWalker.DEFAULT.walk(visitor, new ShellParser(script).parseProgram().body());
        Map<?, ?> read = visitor.getOptions();
        assertEquals("orders", read.get("mapReduce"));
        assertEquals(options.get("map"), read.get("map"));
        assertEquals(options.get("reduce"), read.get("reduce"));
        // outAction comes back as the enum constant, not as its name.
        assertEquals(OutputMode.REPLACE, read.get("outAction"));
        assertEquals("totals", read.get("out"));
        // a document comes back as a map whose text MapReduceRunner parses as JSON
        assertEquals("{ status: \"A\" }", read.get("query").toString());
    }

    @Test
    void storedFunctionIsCheckedAsOneFunctionExpression() {
        // A default value and a rest parameter are both accepted.
        ParsedFunction valid = new ParsedFunction("function (a, b = 2, ...rest) { return a + b; }");
        assertTrue(valid.isValid());
        // The default is not part of the name, while the rest marker is kept.
        assertEquals(List.of("a", "b", "...rest"), valid.getArgumentNames());
        // An incomplete expression in the body makes the function invalid.
        assertFalse(new ParsedFunction("function (a) { return a + }").isValid());
        // Valid code that merely wraps a function in a declaration is refused, as is empty text.
        assertFalse(new ParsedFunction("var f = function (a) {}").isValid());
        assertFalse(new ParsedFunction("").isValid());
    }
}
