package t3.utils.bson.sql;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.bson.sql.antlr.SqlParser;
import t3.utils.parsing.SqlParseException;

/**
 * Turns the parse tree of one SELECT statement into its MongoDB query.
 * <ul>
 * <li>WHERE becomes the filter: = (field: value), &lt;&gt; != &lt; &lt;= &gt; &gt;= ($ne $lt $lte $gt $gte), IN
 * ($in, $nin), LIKE (an anchored regular expression: % any text, _ one character), IS [NOT] NULL,
 * BETWEEN ($gte and $lte), NOT ($nor), AND (one document, or $and where fields repeat) and OR ($or).</li>
 * <li>A select list of fields becomes the projection, without _id unless it is named; ORDER BY the
 * sort (ASC 1, DESC -1), OFFSET the skip and LIMIT the limit.</li>
 * <li>Aggregates (COUNT(*), COUNT(field), SUM, AVG, MIN, MAX) or GROUP BY give the pipeline $match,
 * $group (by the GROUP BY fields), $project (the select list in its order, under its aliases),
 * $sort, $skip, $limit; aliases without aggregates give $match, $sort, $skip, $limit, $project.</li>
 * </ul>
 */
final class SelectTranslator {
	private final String script;
	private final SqlParser.StatementContext statement;
	private final int endOffset;

	/** One entry of the select list. */
	private static final class Item {
		String function; // null for a field
		String column; // null for COUNT(*)
		String alias;
		String name; // the name of the output field
		ParserRuleContext context;
	}

	SelectTranslator(String script, SqlParser.StatementContext statement, int endOffset) {
		this.script = script;
		this.statement = statement;
		this.endOffset = endOffset;
	}

	Statement translate() throws SqlParseException {
		String text = script.substring(statement.getStart().getStartIndex(), statement.getStop().getStopIndex() + 1);
		String collection = path(statement.tableName().identifier());
		BasicDBObject filter = statement.expression() != null ? filter(statement.expression()) : new BasicDBObject();
		int limit = statement.limit != null ? integer(statement.limit.getText(), statement) : 0;
		int skip = statement.offset != null ? integer(statement.offset.getText(), statement) : 0;

		List<Item> items = selectItems();
		List<String> groupKeys = new ArrayList<>();
		for (SqlParser.ColumnContext column : statement.column()) {
			groupKeys.add(path(column.identifier()));
		}
		boolean aggregates = items.stream().anyMatch(item -> item.function != null);
		boolean aliases = items.stream().anyMatch(item -> item.alias != null && !item.alias.equals(item.column));

		if (!aggregates && groupKeys.isEmpty()) {
			BasicDBObject sort = sort(items, false);
			if (!aliases) {
				return new Statement(text, statement.getStart().getStartIndex(), endOffset, collection, filter,
						projection(items), sort, skip, limit, null);
			}
			List<DBObject> pipeline = new ArrayList<>();
			addStage(pipeline, "$match", filter);
			addStage(pipeline, "$sort", sort);
			addPaging(pipeline, skip, limit);
			BasicDBObject project = new BasicDBObject();
			if (items.stream().noneMatch(item -> "_id".equals(item.column))) {
				project.put("_id", 0);
			}
			for (Item item : items) {
				project.put(item.name, item.name.equals(item.column) ? (Object) 1 : "$" + item.column);
			}
			pipeline.add(new BasicDBObject("$project", project));
			return new Statement(text, statement.getStart().getStartIndex(), endOffset, collection, null, null, null, 0, 0, pipeline);
		}

		if (items.isEmpty()) {
			throw error("SELECT * cannot be used with aggregates or GROUP BY", statement.selectList());
		}
		BasicDBObject group = new BasicDBObject();
		if (groupKeys.isEmpty()) {
			group.put("_id", null);
		} else if (groupKeys.size() == 1) {
			group.put("_id", "$" + groupKeys.get(0));
		} else {
			BasicDBObject id = new BasicDBObject();
			for (String key : groupKeys) {
				id.put(keyName(key), "$" + key);
			}
			group.put("_id", id);
		}
		BasicDBObject project = new BasicDBObject("_id", 0);
		for (Item item : items) {
			if (item.function == null) {
				if (!groupKeys.contains(item.column)) {
					throw error("Field " + item.column + " must appear in the GROUP BY clause or be used in an aggregate function", item.context);
				}
				project.put(item.name, groupKeys.size() == 1 ? "$_id" : "$_id." + keyName(item.column));
			} else {
				group.put(item.name, accumulator(item));
				project.put(item.name, 1);
			}
		}
		List<DBObject> pipeline = new ArrayList<>();
		addStage(pipeline, "$match", filter);
		pipeline.add(new BasicDBObject("$group", group));
		pipeline.add(new BasicDBObject("$project", project));
		addStage(pipeline, "$sort", sort(items, true));
		addPaging(pipeline, skip, limit);
		return new Statement(text, statement.getStart().getStartIndex(), endOffset, collection, null, null, null, 0, 0, pipeline);
	}

	private List<Item> selectItems() {
		List<Item> items = new ArrayList<>();
		for (SqlParser.SelectItemContext context : statement.selectList().selectItem()) {
			Item item = new Item();
			item.context = context;
			if (context.aggregate() != null) {
				item.function = context.aggregate().function.getText().toLowerCase(Locale.ROOT);
				item.column = context.aggregate().column() != null ? path(context.aggregate().column().identifier()) : null;
			} else {
				item.column = path(context.column().identifier());
			}
			item.alias = context.alias != null ? Identifiers.unquote(context.alias.getText()) : null;
			item.name = item.alias != null ? item.alias : item.function == null ? item.column : defaultName(item.function, item.column);
			items.add(item);
		}
		return items;
	}

	/** The output name of an aggregate without alias: count, or the function and field, as sum_price. */
	private static String defaultName(String function, String column) {
		return column == null ? function : function + "_" + keyName(column);
	}

	/** A field path as a name without dots, for the fields of $group. */
	private static String keyName(String column) {
		return column.replace('.', '_');
	}

	private static Object accumulator(Item item) {
		if ("count".equals(item.function)) {
			if (item.column == null) {
				return new BasicDBObject("$sum", 1);
			}
			// Only values that are set count: missing fields and nulls are not greater than null.
			BasicDBList greater = list("$" + item.column, null);
			return new BasicDBObject("$sum", new BasicDBObject("$cond", list(new BasicDBObject("$gt", greater), 1, 0)));
		}
		return new BasicDBObject("$" + item.function, "$" + item.column);
	}

	/** The projection of a select list of fields: null for *, and _id only when it is named. */
	private static BasicDBObject projection(List<Item> items) {
		if (items.isEmpty()) {
			return null;
		}
		BasicDBObject projection = new BasicDBObject();
		if (items.stream().noneMatch(item -> "_id".equals(item.column))) {
			projection.put("_id", 0);
		}
		for (Item item : items) {
			projection.put(item.column, 1);
		}
		return projection;
	}

	/**
	 * The sort of ORDER BY: before grouping on the fields (an alias stands for its field), after
	 * grouping on the output names of the select list.
	 */
	private BasicDBObject sort(List<Item> items, boolean grouped) throws SqlParseException {
		if (statement.orderItem().isEmpty()) {
			return null;
		}
		BasicDBObject sort = new BasicDBObject();
		for (SqlParser.OrderItemContext order : statement.orderItem()) {
			int direction = order.direction != null && order.direction.getType() == SqlParser.DESC ? -1 : 1;
			String field;
			if (order.aggregate() != null) {
				String function = order.aggregate().function.getText().toLowerCase(Locale.ROOT);
				String column = order.aggregate().column() != null ? path(order.aggregate().column().identifier()) : null;
				Item item = items.stream()
						.filter(i -> function.equals(i.function) && (column == null ? i.column == null : column.equals(i.column)))
						.findFirst().orElse(null);
				if (!grouped || item == null) {
					throw error("ORDER BY can only use an aggregate of the select list", order);
				}
				field = item.name;
			} else {
				String column = path(order.column().identifier());
				Item item = items.stream().filter(i -> column.equals(i.alias)).findFirst()
						.orElse(items.stream().filter(i -> i.function == null && column.equals(i.column)).findFirst().orElse(null));
				if (grouped) {
					if (item == null) {
						throw error("ORDER BY field " + column + " must be in the select list", order);
					}
					field = item.name;
				} else {
					field = item != null && item.function == null ? item.column : column;
				}
			}
			sort.put(field, direction);
		}
		return sort;
	}

	private static void addStage(List<DBObject> pipeline, String name, BasicDBObject value) {
		if (value != null && !value.isEmpty()) {
			pipeline.add(new BasicDBObject(name, value));
		}
	}

	private static void addPaging(List<DBObject> pipeline, int skip, int limit) {
		if (skip > 0) {
			pipeline.add(new BasicDBObject("$skip", skip));
		}
		if (limit > 0) {
			pipeline.add(new BasicDBObject("$limit", limit));
		}
	}

	// The filter of WHERE

	private BasicDBObject filter(SqlParser.ExpressionContext expression) throws SqlParseException {
		if (expression instanceof SqlParser.ParenthesizedContext) {
			return filter(((SqlParser.ParenthesizedContext) expression).expression());
		}
		if (expression instanceof SqlParser.ColumnComparisonContext) {
			SqlParser.ColumnComparisonContext context = (SqlParser.ColumnComparisonContext) expression;
			return compare(path(context.column().identifier()), context.comparison().getStart().getType(), value(context.literal()));
		}
		if (expression instanceof SqlParser.LiteralComparisonContext) {
			SqlParser.LiteralComparisonContext context = (SqlParser.LiteralComparisonContext) expression;
			return compare(path(context.column().identifier()), flip(context.comparison().getStart().getType()), value(context.literal()));
		}
		if (expression instanceof SqlParser.InListContext) {
			SqlParser.InListContext context = (SqlParser.InListContext) expression;
			BasicDBList values = new BasicDBList();
			for (SqlParser.LiteralContext literal : context.literal()) {
				values.add(value(literal));
			}
			return new BasicDBObject(path(context.column().identifier()), new BasicDBObject(context.NOT() != null ? "$nin" : "$in", values));
		}
		if (expression instanceof SqlParser.LikeContext) {
			SqlParser.LikeContext context = (SqlParser.LikeContext) expression;
			Pattern pattern = likePattern(string(context.STRING().getText()));
			return new BasicDBObject(path(context.column().identifier()), context.NOT() != null ? new BasicDBObject("$not", pattern) : pattern);
		}
		if (expression instanceof SqlParser.IsNullContext) {
			SqlParser.IsNullContext context = (SqlParser.IsNullContext) expression;
			return new BasicDBObject(path(context.column().identifier()), context.NOT() != null ? new BasicDBObject("$ne", null) : null);
		}
		if (expression instanceof SqlParser.BetweenContext) {
			SqlParser.BetweenContext context = (SqlParser.BetweenContext) expression;
			String field = path(context.column().identifier());
			Object low = value(context.literal(0));
			Object high = value(context.literal(1));
			if (context.NOT() != null) {
				return new BasicDBObject("$or", list(new BasicDBObject(field, new BasicDBObject("$lt", low)),
						new BasicDBObject(field, new BasicDBObject("$gt", high))));
			}
			return new BasicDBObject(field, new BasicDBObject("$gte", low).append("$lte", high));
		}
		if (expression instanceof SqlParser.NotContext) {
			return new BasicDBObject("$nor", list(filter(((SqlParser.NotContext) expression).expression())));
		}
		if (expression instanceof SqlParser.AndContext) {
			List<BasicDBObject> parts = new ArrayList<>();
			collect(expression, SqlParser.AndContext.class, parts);
			return merge(parts);
		}
		List<BasicDBObject> parts = new ArrayList<>();
		collect(expression, SqlParser.OrContext.class, parts);
		BasicDBList alternatives = new BasicDBList();
		alternatives.addAll(parts);
		return new BasicDBObject("$or", alternatives);
	}

	/** The filters of a chain of ANDs (or ORs), nested and parenthesized ones flattened. */
	private void collect(SqlParser.ExpressionContext expression, Class<?> type, List<BasicDBObject> parts) throws SqlParseException {
		SqlParser.ExpressionContext inner = expression;
		while (inner instanceof SqlParser.ParenthesizedContext) {
			inner = ((SqlParser.ParenthesizedContext) inner).expression();
		}
		if (type.isInstance(inner)) {
			for (SqlParser.ExpressionContext operand : inner.getRuleContexts(SqlParser.ExpressionContext.class)) {
				collect(operand, type, parts);
			}
		} else {
			parts.add(filter(inner));
		}
	}

	/**
	 * The conditions of an AND in one document; where a field comes more than once, its operators
	 * are put together if they differ, and otherwise the conditions go into $and.
	 */
	private static BasicDBObject merge(List<BasicDBObject> parts) {
		BasicDBObject merged = new BasicDBObject();
		for (BasicDBObject part : parts) {
			for (String key : part.keySet()) {
				Object value = part.get(key);
				if (!merged.containsKey(key)) {
					merged.put(key, value);
				} else if (isOperators(merged.get(key)) && isOperators(value)
						&& ((BasicDBObject) value).keySet().stream().noneMatch(((BasicDBObject) merged.get(key))::containsKey)) {
					BasicDBObject operators = new BasicDBObject((BasicDBObject) merged.get(key));
					operators.putAll((Map<String, Object>) (BasicDBObject) value);
					merged.put(key, operators);
				} else {
					BasicDBList all = new BasicDBList();
					all.addAll(parts);
					return new BasicDBObject("$and", all);
				}
			}
		}
		return merged;
	}

	private static boolean isOperators(Object value) {
		return value instanceof BasicDBObject && !((BasicDBObject) value).isEmpty()
				&& ((BasicDBObject) value).keySet().stream().allMatch(key -> key.startsWith("$"));
	}

	private static BasicDBObject compare(String field, int operator, Object value) {
		switch (operator) {
		case SqlParser.EQ:
			return new BasicDBObject(field, value);
		case SqlParser.NE:
			return new BasicDBObject(field, new BasicDBObject("$ne", value));
		case SqlParser.LT:
			return new BasicDBObject(field, new BasicDBObject("$lt", value));
		case SqlParser.LE:
			return new BasicDBObject(field, new BasicDBObject("$lte", value));
		case SqlParser.GT:
			return new BasicDBObject(field, new BasicDBObject("$gt", value));
		default:
			return new BasicDBObject(field, new BasicDBObject("$gte", value));
		}
	}

	/** The operator that holds with the sides swapped: 5 &lt; a is a &gt; 5. */
	private static int flip(int operator) {
		switch (operator) {
		case SqlParser.LT:
			return SqlParser.GT;
		case SqlParser.LE:
			return SqlParser.GE;
		case SqlParser.GT:
			return SqlParser.LT;
		case SqlParser.GE:
			return SqlParser.LE;
		default:
			return operator;
		}
	}

	/** The regular expression of a LIKE pattern, anchored at each end that is not a %. */
	static Pattern likePattern(String like) {
		StringBuilder regex = new StringBuilder();
		int first = 0;
		int last = like.length();
		if (like.startsWith("%")) {
			first = 1;
		} else {
			regex.append('^');
		}
		if (last > first && like.endsWith("%")) {
			last--;
		}
		for (char c : like.substring(first, last).toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				if ("\\.[]{}()*+?^$|".indexOf(c) >= 0) {
					regex.append('\\');
				}
				regex.append(c);
			}
		}
		if (last == like.length()) {
			regex.append('$');
		}
		return Pattern.compile(regex.toString());
	}

	// Values

	private Object value(SqlParser.LiteralContext literal) throws SqlParseException {
		if (literal instanceof SqlParser.StringContext) {
			return string(literal.getText());
		}
		if (literal instanceof SqlParser.BooleanContext) {
			return ((SqlParser.BooleanContext) literal).TRUE() != null;
		}
		if (literal instanceof SqlParser.NullContext) {
			return null;
		}
		SqlParser.NumberContext number = (SqlParser.NumberContext) literal;
		String digits = (number.MINUS() != null ? "-" : "") + (number.INTEGER() != null ? number.INTEGER() : number.DECIMAL()).getText();
		if (number.DECIMAL() != null) {
			return Double.parseDouble(digits);
		}
		try {
			long value = Long.parseLong(digits);
			return value == (int) value ? (Object) (int) value : (Object) value;
		} catch (NumberFormatException e) {
			throw error("Number out of range: " + digits, literal);
		}
	}

	/** The text of a quoted string, with its doubled quotes made single. */
	private static String string(String quoted) {
		return quoted.substring(1, quoted.length() - 1).replace("''", "'");
	}

	private int integer(String digits, ParserRuleContext context) throws SqlParseException {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			throw error("Number out of range: " + digits, context);
		}
	}

	private static String path(List<SqlParser.IdentifierContext> identifiers) {
		StringBuilder path = new StringBuilder();
		for (SqlParser.IdentifierContext identifier : identifiers) {
			if (path.length() > 0) {
				path.append('.');
			}
			path.append(Identifiers.unquote(identifier.getText()));
		}
		return path.toString();
	}

	private static BasicDBList list(Object... values) {
		BasicDBList list = new BasicDBList();
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	private static SqlParseException error(String message, ParserRuleContext context) {
		return new SqlParseException(message, context.getStart().getStartIndex());
	}
}
