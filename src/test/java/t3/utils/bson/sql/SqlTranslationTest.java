/*
 * Checks how a single SQL statement becomes a MongoDB filter, projection, sort and paging, or an
 * aggregation pipeline. It covers literal types, LIKE patterns, statement splitting by offset,
 * identifier rules, and the offsets that SqlParseException reports. The helpers call toSource with
 * no connection and the database "shop", so all of these checks only translate SQL and never run a
 * query.
 */
package t3.utils.bson.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import t3.utils.parsing.SqlParseException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;

/**
 * The rules by which the SQL of the SQL tab becomes a MongoDB find or aggregation.
 */
class SqlTranslationTest {

	/**
	 * Translates the first statement of the text without a connection.
	 */
	private static CollectionSource source(String sql) throws SqlParseException {
		return StatementList.parse(sql).get(0).toSource(null, "shop");
	}

	private static String filter(String where) throws SqlParseException {
		// Wraps a bare condition in "select * from t where", so the result is just the filter as
		// JSON.
		return source("select * from t where " + where).getFilter().toJson();
	}

	private static String pipeline(String sql) throws SqlParseException {
		// The cast fails unless the statement needs a pipeline, such as one with aliases or
		// aggregates.
		return ((AggregateQuery) source(sql)).getPipeline().toString();
	}

	@Test
	void whereOperatorsBecomeQueryOperators() throws SqlParseException {
		assertEquals("{\"a\": 1}", filter("a = 1"));
		assertEquals("{\"a\": {\"$ne\": \"x\"}}", filter("a <> 'x'"));
		assertEquals("{\"a\": {\"$ne\": \"x\"}}", filter("a != 'x'"));
		assertEquals("{\"a\": {\"$lte\": 2.5}}", filter("a <= 2.5"));
		// The literal first: 5 < a holds when a > 5.
		assertEquals("{\"a\": {\"$gt\": 5}}", filter("5 < a"));
		assertEquals("{\"b.c\": {\"$in\": [1, \"two\"]}}", filter("b.c in (1, 'two')"));
		assertEquals("{\"a\": {\"$nin\": [1]}}", filter("a not in (1)"));
		assertEquals("{\"a\": null}", filter("a is null"));
		assertEquals("{\"a\": {\"$ne\": null}}", filter("a is not null"));
		// Both bounds are inclusive and share one operator object on the field.
		assertEquals("{\"a\": {\"$gte\": 1, \"$lte\": 3}}", filter("a between 1 and 3"));
		// The negation splits into a below-or-above $or, so 0 and 4 match while 1 and 3 do not.
		assertEquals("{\"$or\": [{\"a\": {\"$lt\": 1}}, {\"a\": {\"$gt\": 3}}]}", filter("a not between 1 and 3"));
		// A negated condition is wrapped as a one-element $nor.
		assertEquals("{\"$nor\": [{\"a\": 1}]}", filter("not a = 1"));
		// Nested and parenthesized ORs make one $or; AND binds tighter than OR.
		assertEquals("{\"$or\": [{\"a\": 1}, {\"b\": 2, \"c\": 3}, {\"d\": 4}]}", filter("a = 1 or (b = 2 and c = 3 or d = 4)"));
	}

	@Test
	void andPutsConditionsTogetherUnlessTheyClash() throws SqlParseException {
		// Different operators on one field merge into a single object, and the other field sits
		// beside it.
		assertEquals("{\"a\": {\"$gt\": 1, \"$lt\": 9}, \"b\": \"x\"}", filter("a > 1 and b = 'x' and a < 9"));
		// The same operator twice, or a field given a value twice, needs $and.
		assertEquals("{\"$and\": [{\"a\": {\"$gt\": 1}}, {\"a\": {\"$gt\": 2}}]}", filter("a > 1 and a > 2"));
		// An equality cannot share the field with $ne, so both go into $and.
		assertEquals("{\"$and\": [{\"a\": 1}, {\"a\": {\"$ne\": 2}}]}", filter("a = 1 and a <> 2"));
	}

	@Test
	void likeBecomesAnAnchoredRegularExpression() {
		// '_' becomes '.', and the pattern is anchored at both ends because it neither starts nor
		// ends with '%'.
		assertEquals("^ab.c$", SelectTranslator.likePattern("ab_c").pattern());
		// The literal dot is escaped, and the trailing '%' drops the '$' anchor instead of adding
		// '.*'.
		assertEquals("^a\\.b", SelectTranslator.likePattern("a.b%").pattern());
		// A leading '%' drops '^', and only the inner '%' becomes '.*'.
		assertEquals("x.*y$", SelectTranslator.likePattern("%x%y").pattern());
		// Parentheses and '+' are quoted, so they match themselves rather than act as regex
		// syntax.
		assertTrue(SelectTranslator.likePattern("%(1+1)%").matcher("is (1+1) two").find());
		// Without '%' the whole value must match, so "ab" is not found inside "xaby".
		assertFalse(SelectTranslator.likePattern("ab").matcher("xaby").find());
	}

	@Test
	void literalsKeepTheirTypes() throws SqlParseException {
		// Every condition is an equality on a different field, so the filter is a flat object
		// whose values can be read by key.
		BasicDBObject where = (BasicDBObject) source("select * from t where a = 7 and b = 5000000000 and c = -1.5"
				+ " and d = 'it''s' and e = true and f = false").getFilter();
		assertEquals(Integer.valueOf(7), where.get("a"));
		// 5000000000 does not fit in an int, so it becomes a Long, while 7 stays an Integer.
		assertEquals(Long.valueOf(5000000000L), where.get("b"));
		assertEquals(Double.valueOf(-1.5), where.get("c"));
		// A doubled quote inside a string literal stands for a single quote.
		assertEquals("it's", where.get("d"));
		assertEquals(Boolean.TRUE, where.get("e"));
		assertEquals(Boolean.FALSE, where.get("f"));
		assertTrue(source("select * from t where a like 'x%'").getFilter().get("a") instanceof Pattern);
		// A number too large even for a long is an error, not a double.
		SqlParseException tooBig = assertThrows(SqlParseException.class,
				() -> source("select * from t where a = 99999999999999999999"));
		// The offset is that of the literal: "select * from t where a = " is 26 characters long.
		assertEquals(26, tooBig.getErrorOffset());
	}

	@Test
	void findTakesProjectionSortSkipAndLimit() throws SqlParseException {
		// Brackets quote a name with a space, and a dotted name is a path into subdocuments.
		CollectionQuery query = (CollectionQuery) source("SELECT name, [first name], a.b FROM [my coll] ORDER BY name DESC, a.b LIMIT 10 OFFSET 20");
		assertEquals("my coll", query.getCollectionName());
		// _id is excluded unless it is selected, and the fields keep their select order.
		assertEquals("{\"_id\": 0, \"name\": 1, \"first name\": 1, \"a.b\": 1}", query.getProjection().toJson());
		// DESC gives -1, and a column with no direction sorts ascending as 1.
		assertEquals("{\"name\": -1, \"a.b\": 1}", query.getSort().toJson());
		// OFFSET becomes the skip and LIMIT the limit.
		assertEquals(20, query.getSkip());
		assertEquals(10, query.getLimit());
		// _id stays when it is named; * has no projection.
		assertEquals("{\"_id\": 1, \"x\": 1}", source("select _id, x from t").getProjection().toJson());
		assertNull(source("select * from t").getProjection());
	}

	@Test
	void aliasesRenameFieldsInAPipeline() throws SqlParseException {
		// The sort (by the alias's field) and paging come before the renaming $project.
		assertEquals("[{\"$match\": {\"a\": 1}}, {\"$sort\": {\"name\": 1}}, {\"$skip\": 1}, {\"$limit\": 2}, "
				+ "{\"$project\": {\"_id\": 0, \"n\": \"$name\", \"a\": 1}}]",
				pipeline("select name as n, a from t where a = 1 order by n limit 2 offset 1"));
	}

	@Test
	void aggregatesGroupTheDocuments() throws SqlParseException {
		// Without GROUP BY all documents form one group with a null key, and count(*) is output as
		// "count".
		assertEquals("[{\"$group\": {\"_id\": null, \"count\": {\"$sum\": 1}}}, {\"$project\": {\"_id\": 0, \"count\": 1}}]",
				pipeline("select count(*) from t"));
		// avg(a.b) gets the name avg_a_b. count(price) adds 1 only where price compares greater
		// than null. With aggregates, the sort and limit come after the $project and use the
		// output names.
		assertEquals("[{\"$match\": {\"x\": {\"$gt\": 0}}}, "
				+ "{\"$group\": {\"_id\": \"$item\", \"total\": {\"$sum\": \"$qty\"}, \"avg_a_b\": {\"$avg\": \"$a.b\"}, "
				+ "\"count_price\": {\"$sum\": {\"$cond\": [{\"$gt\": [\"$price\", null]}, 1, 0]}}}}, "
				+ "{\"$project\": {\"_id\": 0, \"item\": \"$_id\", \"total\": 1, \"avg_a_b\": 1, \"count_price\": 1}}, "
				+ "{\"$sort\": {\"total\": -1, \"avg_a_b\": 1}}, {\"$limit\": 5}]",
				pipeline("select item, sum(qty) total, avg(a.b), count(price) from t where x > 0 group by item "
						+ "order by total desc, avg(a.b) limit 5"));
		// Several group keys form a compound _id whose dots become underscores. The $project takes
		// each column back out of _id, under its alias when one is given.
		assertEquals("[{\"$group\": {\"_id\": {\"a\": \"$a\", \"b_c\": \"$b.c\"}, \"m\": {\"$max\": \"$v\"}}}, "
				+ "{\"$project\": {\"_id\": 0, \"b.c\": \"$_id.b_c\", \"x\": \"$_id.a\", \"m\": 1}}]",
				pipeline("select b.c, a as x, max(v) as m from t group by a, b.c"));
	}

	@Test
	void groupingMistakesAreErrorsAtTheirPlace() {
		// b is neither grouped nor aggregated.
		String sql = "select a, b from t group by a";
		SqlParseException notGrouped = assertThrows(SqlParseException.class, () -> source(sql));
		// The offset points at the offending column b, not at the start of the statement.
		assertEquals(sql.indexOf("b from"), notGrouped.getErrorOffset());
		// * cannot be combined with GROUP BY.
		assertThrows(SqlParseException.class, () -> source("select * from t group by a"));
		// The sort field b is neither a group key nor an output column.
		assertThrows(SqlParseException.class, () -> source("select a, count(*) from t group by a order by b"));
		// An aggregate in ORDER BY without GROUP BY is refused.
		assertThrows(SqlParseException.class, () -> source("select a from t order by count(*)"));
	}

	@Test
	void scriptIsSplitIntoStatementsFoundByOffset() throws SqlParseException {
		// The leading comments before each statement are not part of its text.
		String script = "-- orders\nselect * from a;\n\n/* two */ select x\nfrom b where x = 1;\n";
		StatementList statements = StatementList.parse(script);
		assertEquals(2, statements.size());
		assertEquals("select * from a", statements.get(0).getText());
		// Up to just after its semicolon a caret belongs to a statement; after that to the next.
		assertEquals("a", statements.get(script.indexOf(';') + 1).getCollectionName());
		assertEquals("b", statements.get(script.indexOf(';') + 2).getCollectionName());
		assertEquals("b", statements.get(script.length()).getCollectionName());
		// A script with only a comment has no statement at any offset.
		assertNull(StatementList.parse("  -- nothing\n").get(0));

		SqlParseException syntax = assertThrows(SqlParseException.class, () -> StatementList.parse("select * from a;\nselect from b"));
		// The offset counts from the start of the whole script and points just after the second
		// "select ", where a column is missing.
		assertEquals("select * from a;\nselect ".length(), syntax.getErrorOffset());
	}

	@Test
	void keywordsAndOtherNamesNeedBrackets() throws SqlParseException {
		// A plain identifier may hold letters, digits and underscores.
		assertTrue(Identifiers.isValidIdentifier("orders_2"));
		assertFalse(Identifiers.isValidIdentifier("Order"));
		assertFalse(Identifiers.isValidIdentifier("my coll"));
		assertFalse(Identifiers.isValidIdentifier("2x"));
		// Brackets let a name that is not a plain identifier through, and they are dropped from
		// the collection name.
		assertEquals("order", StatementList.parse("select * from [order]").get(0).getCollectionName());
	}
}
