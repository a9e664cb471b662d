package t3.utils.bson.shell.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;

import t3.utils.collectionview.FindQueryParser;
import t3.utils.query.model.CollectionQuery;

/**
 * Jobs that read mongo shell code through the parse tree: a pasted find query and the check of a stored
 * function.
 */
class ShellScriptJobsTest {

    @Test
    void pastedFindQueryFillsTheQueryBoxes() throws Exception {
        CollectionQuery query = FindQueryParser.parseFindQuery(
            "db.users.find({age: {$gt: 20}}, {name: 1}).sort({name: -1}).skip(5).limit(10)");
        assertEquals("users", query.getCollectionName());
        assertEquals(new BasicDBObject("age", new BasicDBObject("$gt", 20)), query.getQuery());
        assertEquals(new BasicDBObject("name", 1), query.getProjection());
        assertEquals(new BasicDBObject("name", -1), query.getSort());
        assertEquals(5, query.getSkip());
        assertEquals(10, query.getLimit());

        assertEquals("orders", FindQueryParser.parseFindQuery("var n = 1\ndb.getCollection('orders').find()")
            .getCollectionName());
        Exception error = assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.users.find({a: 1)"));
        assertTrue(error.getMessage().startsWith("Syntax Error:\n"), error.getMessage());
        assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.users.count()"));
    }

    @Test
    void storedFunctionIsCheckedAsOneFunctionExpression() {
        ParsedFunction valid = new ParsedFunction("function (a, b = 2, ...rest) { return a + b; }");
        assertTrue(valid.isValid());
        assertEquals(List.of("a", "b", "...rest"), valid.getArgumentNames());
        assertFalse(new ParsedFunction("function (a) { return a + }").isValid());
        assertFalse(new ParsedFunction("var f = function (a) {}").isValid());
        assertFalse(new ParsedFunction("").isValid());
    }
}
