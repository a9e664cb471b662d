/*
 * Turns shell text into executable commands. parseCommands lexes and parses the text and lets
 * CommandCollector gather the top-level statements, which splitCommands and buildCommandList then
 * group. A help, show or use statement absorbs any statements that follow it on the same line, and
 * terminator-only statements are folded into the preceding group or dropped from the count. find
 * and aggregate chains rooted at db become FindCommand or AggregateCommand, and everything else
 * becomes a plain ShellCommand. Query commands carry a deferred QuerySource from buildQuery, which
 * evaluates call arguments either through the ShellEvaluator or by JSON parsing, depending on its
 * strict flag.
 */
package t3.utils.shell.command;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.bson.BasicBSONObject;
import org.pmw.tinylog.Logger;

import app.utils.StringUtils2;
import app.utils.StringUtils3;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.MethodCall;
import t3.utils.query.model.QueryBuilder;
import t3.utils.shell.session.ShellEvaluator;
import t3.utils.bson2.JsonParser2;
import t3.utils.bson.shell.ast.AdditiveExpression;
import t3.utils.bson.shell.ast.ArgumentContext;
import t3.utils.bson.shell.ast.ArgumentList;
import t3.utils.shell.syntax.ast.ArgumentSequence;
import t3.utils.shell.syntax.ast.CallChainContext;
import t3.utils.bson.shell.ast.CallExpression;
import t3.utils.shell.syntax.ast.CallName;
import t3.utils.bson.shell.ast.DbReference;
import t3.utils.shell.syntax.ast.ExpressionContext;
import t3.utils.bson.shell.ast.IndexExpression;
import t3.utils.bson.shell.ast.LiteralExpression;
import t3.utils.bson.shell.ast.MemberExpression;
import t3.utils.bson.shell.ast.ParseResult;
import t3.utils.shell.parser.antlr.ShellLexer;
import t3.utils.shell.parser.antlr.ShellParser;
import t3.utils.bson.shell.ast.StatementContext;
import org.antlr.v4.runtime.TokenStream;

public class ShellCommandParser
{
	/**
	 * Compared with the whole statement text; a match starts a group that pulls in every following
	 * statement on the same line.
	 */
	private static final Set nonQueryCommands = ImmutableSet.of(
		"help",
		"show",
		"use");

	/**
	 * Calls allowed after find in a chain: matchesCallChain steps over these while looking for
	 * find, and any other name rejects the chain.
	 */
	private static final Set findOptionNames = ImmutableSet.of(
		"_addSpecial",
		"addOption",
		"batchSize",
		"hint",
		"limit",
		"max",
		"maxTimeMS",
		"min",
		"pretty",
		"readPref",
		"showDiskLoc",
		"skip",
		"snapshot",
		"sort");

	/**
	 * Only pretty may follow aggregate for a statement to count as an aggregate call.
	 */
	private static final Set aggregateOptionNames = ImmutableSet.of(
		"pretty");

	/**
	 * Shared by parseResult and evaluateArguments, both of which wrap the text as {result:...}
	 * before parsing.
	 */
	private final JsonParser2 jsonParser  = new JsonParser2();

	/**
	 * Decides per statement whether running it may invalidate the connection; only multi-line and
	 * single commands consult it, find and aggregate commands do not.
	 */
	private final ParseTreeChecker parseTreeChecker;
	/**
	 * Runs argument texts in the shell when buildQuery evaluates in strict mode.
	 */
	private final ShellEvaluator shellEvaluator;

	// -----------------------------------------------------------------------------------------------------------------

	public ShellCommandParser(
		ShellEvaluator   shellEvaluator,
		ParseTreeChecker parseTreeChecker)
	{
		this.shellEvaluator = shellEvaluator;
		this.parseTreeChecker = parseTreeChecker;
	}

	public static List parseCommands(String source, boolean defaultStrict)
	{
		final ArrayList result = new ArrayList();

		// The lexer gets the default strict flag too. CommandCollector starts from the same value
		// and may switch to strict once it meets a marked literal.
		final TokenStream tokenStream = new ShellLexer(source).setStrict(defaultStrict).getTokenStream();

		final ShellParser parser = new ShellParser(tokenStream);

		ParseResult rc = parser.parse();

		// The walk fills result in source order, one ParsedCommand per top-level statement.
		ParseTreeWalker.DEFAULT.walk(new CommandCollector(defaultStrict, result), rc.getTree());

		return result;
	}

	/**
	 * The statement groups of the source, typed.
	 */
	public static List<StatementRange> parse(String source, boolean defaultStrict)
	{
		return splitCommands(source, defaultStrict);
	}

	/**
	 * Groups statement contexts into StatementRange objects without building commands. Each group
	 * is either a non-query statement with its same-line followers, or any other statement with
	 * the terminator-only statements right after it. Example: for [A, ;, ;, B] with A a query, the
	 * groups are [A, ;, ;] and [B], because the loop index jumps past the two absorbed
	 * terminators.
	 */
	public static List splitCommands(String rawCommandsText, boolean defaultStrict)
	{
		List mrc = new ArrayList();

		List rawResult = parseCommands(rawCommandsText, defaultStrict);

		final int size = rawResult.size();

		for (int i = 0; i < size; i++)
		{
			ParsedCommand parsedCommand = (ParsedCommand) rawResult.get(i);

			if (isNonQueryCommand(parsedCommand))
			{
				final int extraCount = countChainedStatements(i, parsedCommand, rawResult, rawCommandsText);

				final List statements = new ArrayList();

				final int maxIndex = i + extraCount;
				int n = i;

				// The do-while adds the statement at i first and then continues through maxIndex
				// inclusive, so the group holds extraCount + 1 statements.
				do
				{
					ParsedCommand chainedCommand = (ParsedCommand) rawResult.get(n);

					statements.add(chainedCommand.getStatement());

				} while (n++ < maxIndex);

				if (!statements.isEmpty())
				{
					StatementRange statementGroup = new StatementRange(statements, rawCommandsText);
					mrc.add(statementGroup);
				}

				// iterating statements...
				i += extraCount;

				continue;
			}

			int terminatorOnlyExtraCount = 0;
			int n = i + 1;

			// Only terminator-only statements that come directly after are absorbed; the first
			// other statement ends the run.
			while (n < size && isTerminatorStatement(((ParsedCommand) rawResult.get(n)).getStatement()))
			{
				++terminatorOnlyExtraCount;

				++n;
			}

			final List statements = new ArrayList();

			final int maxIndex = i + terminatorOnlyExtraCount;
			n = i;

			do
			{
				ParsedCommand chainedCommand = (ParsedCommand) rawResult.get(n);

				statements.add(chainedCommand.getStatement());

			} while (n++ < maxIndex);

			if (!statements.isEmpty())
			{
				StatementRange statementGroup = new StatementRange(statements, rawCommandsText);
				mrc.add(statementGroup);
			}

			// iterating statements...
			i += terminatorOnlyExtraCount;
		}

		return mrc;
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static int countChainedStatements(
		int                                   i,
		ParsedCommand                         parsedCommand,
		List rawResult,
		String                                rawCommandsText)
	{
		// Counts how many statements after index i start on the same line as the previous one
		// ended, by looking for a newline in the text between each adjacent pair. Example: if S1
		// follows S0 after a space and S2 follows S1 after a line break, the result is 1. Counting
		// stops at the first newline, even if later statements share a line.
		ParsedCommand lastParsedCommand = parsedCommand;
		int chainedStatementCount = 0;

		int n = i + 1;
		int size = rawResult.size();

		while (n < size)
		{
			ParsedCommand me = (ParsedCommand) rawResult.get(n);

			StatementContext msc = lastParsedCommand.getStatement();
			StatementContext mcsc = me.getStatement();

			String whitespace = getWhitespaceBetween(msc.stop, mcsc.start, rawCommandsText);

			if (!whitespace.contains("\n"))
			{
				++chainedStatementCount;

				lastParsedCommand = me;

			} else {

				break;
			}

			++n;
		}

		return chainedStatementCount;
	}

	/**
	 * Builds with relaxedInvalidCommandFilterEnabled set to true; that value reaches
	 * createFindCommand and createAggregateCommand as their strict argument.
	 */
	public List buildCommands(ExecuteCommand command)
	{
		return buildCommandList(command, true);
	}

	/**
	 * Numbers commands from 1 in source order and computes the total separately. The total starts
	 * at the statement count and loses one for each statement absorbed into a multi-line command
	 * and one for each terminator-only statement. Example: for [X, Y, Z, ;, W], with X a non-query
	 * statement, Y on its line and Z a find call, X+Y is 1, Z is 2, W is 3, and the total is 5 - 1
	 * - 1 = 3.
	 */
	public List buildCommandList(    final ExecuteCommand command
	                                            , final boolean relaxedInvalidCommandFilterEnabled
	                                            )
	{
		final List mrc = new ArrayList();

		List rawResult = parseCommands(command.getRawCommandsText(), command.isUseStrict());

		int commandNumber = 0;

		int totalNumberOfCommands = rawResult.size();

		int size = rawResult.size();

		for (int i = 0; i < size; i++)
		{
			ParsedCommand parsedCommand = (ParsedCommand) rawResult.get(i);

			StatementContext statement = parsedCommand.getStatement();

			if (isNonQueryCommand(parsedCommand))
			{
				++commandNumber;

				// A single-element array lets createMultiLineCommand report how many following
				// statements it absorbed; it must start at 0 because that method only increments
				// it.
				final int[] extraStatementsCount = new int[]{0};

				mrc.add(createMultiLineCommand(parsedCommand, i, rawResult, extraStatementsCount, command, commandNumber));

				// iterating statements...
				totalNumberOfCommands -= extraStatementsCount[0];

				i += extraStatementsCount[0];

				continue;
			}

			else if (isFindCall(statement))
			{
				++commandNumber;

				mrc.add(createFindCommand(statement, command, commandNumber, relaxedInvalidCommandFilterEnabled));

			} else if (isAggregateCall(statement))
			{
				++commandNumber;

				mrc.add(createAggregateCommand(statement, command, commandNumber, relaxedInvalidCommandFilterEnabled));

			} else if (isTerminatorStatement(statement))
			{
				// Terminator-only statements get no command and no number; they are tested only
				// after the find and aggregate checks.
				--totalNumberOfCommands;
			}

			else {

				++commandNumber;

				mrc.add(createSingleCommand(parsedCommand, command, commandNumber));
			}
		}

		// The total is known only after the loop, so it is written into every built command here;
		// isLastCommand depends on it.
		Iterator iterator = mrc.iterator();

		while (iterator.hasNext())
		{
			ShellCommand shellCommand = (ShellCommand) iterator.next();

			shellCommand.setTotalNumberOfCommands(totalNumberOfCommands);
		}

		return mrc;
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static boolean matchesCallChain(
		String name,
		Set optionNames,
		StatementContext stmt)
	{
		// Check for something of the form xxxx() or yyyy
		// eg, either db.users... or db.getCollection('xxx')... or db.getSiblingDB('db').users...

		ExpressionContext exp = stmt.getExpression();
		// A missing expression, call chain or argument sequence rejects the statement. A match
		// also needs exactly one item, and it must be a MemberExpression, where the walk starts.
		if (exp == null)
			return false;

		CallChainContext ccc = exp.getCallChain();
		if (ccc == null)
			return false;

		ArgumentSequence me2 = ccc.getArguments();
		if (me2 == null)
			return false;

		List args = me2.getItems();
		if (args.size() != 1)
			return false;

		if (!(args.get(0) instanceof MemberExpression))
			return false;

		MemberExpression mde = (MemberExpression) args.get(0);

		// Walks inward from the last call of the chain, and each CallExpression is either the
		// target call, an option call to step over, or a reason to reject. Example: for a chain
		// whose calls are find then sort, sort is found in optionNames and stepped over, and then
		// find matches.
		while (mde.getObject() instanceof CallExpression)
		{
			logContext(mde);

			CallExpression callExpression = (CallExpression) mde.getObject();

			Logger.debug("mde: " + callExpression.getText());

			ParseTree calledMethodName = callExpression.getName();

			// If we have no name, give up
			if (calledMethodName == null)
				return false;

			// Otherwise, unwind until we find a terminal name node
			ParseTree terminalNode = calledMethodName;

			// If a node has more than one child, give up.
			while (terminalNode.getChildCount() > 0)
			{
				if (terminalNode.getChildCount() == 1)
				{
					terminalNode = terminalNode.getChild(0);

					continue;
				}

				return false;
			}

			// Only a plain token counts as a name, so a compound call name never matches.
			if (!(terminalNode instanceof TerminalNodeImpl))
				return false;

			final String foundCallName = ((TerminalNodeImpl) terminalNode).getText();

			if (name.equals(foundCallName))
			{
				ArgumentContext collectionExpr = null;
				ParseTree callTarget = callExpression.getObject();
				// Three call targets are accepted: a call's object, an index expression's object,
				// or the object of a call ending in .getCollection. Any other shape leaves
				// collectionExpr null and rejects the chain.
				if (callTarget instanceof CallExpression)
				{
					CallExpression ce = (CallExpression) callTarget;

					collectionExpr = ce.getObject();

				} else if (callTarget instanceof IndexExpression)
				{
					IndexExpression ie = (IndexExpression) callTarget;

					collectionExpr = ie.getObject();

				} else if (callTarget instanceof MemberExpression)
				{
					MemberExpression mre = (MemberExpression) callTarget;

					if (mre.getObject() instanceof CallExpression)
					{
						CallExpression ce = (CallExpression) mre.getObject();

						if (ce.getText().endsWith(".getCollection"))
						{
							collectionExpr = ce.getObject();
						}
					}
				}

				if (collectionExpr == null)
					return false;

				// Steps over any number of getSiblingDB or getSisterDB hops. Any other member
				// shape rejects, so the chain must finally rest on a DbReference whose identifier
				// is db.
				while (collectionExpr instanceof MemberExpression)
				{
					MemberExpression memberExpression = (MemberExpression) collectionExpr;

					if (memberExpression.getObject() instanceof CallExpression)
					{
						CallExpression ce = (CallExpression) memberExpression.getObject();

						String text = ce.getText();
						if (!(text.endsWith(".getSiblingDB") || text.endsWith(".getSisterDB")))
							return false;

						collectionExpr = ce.getObject();
					}
					else return false;
				}

				if (!(collectionExpr instanceof DbReference))
					return false;

				DbReference dbReference = (DbReference) collectionExpr;

				TerminalNode identifier = dbReference.getIdentifier();

				if (identifier == null || !"db".equals(identifier.getText()))
					return false;

				return true; // we have a matched db.x.find(); Whew!
			}

			// Different method name
			else if (!optionNames.contains(foundCallName))
				return false;

			// Stepping over an option call needs its target to be another member; reaching an
			// object that is not a call ends the while loop and returns false.
			if (!(callExpression.getObject() instanceof MemberExpression))
				return false;

			mde = (MemberExpression) callExpression.getObject();
		}

		return false;
	}

	private static void logContext(ParseTree tree)
	{
		Logger.debug("aec: " + tree.getText());
	}

	/**
	 * Builds a deferred find or aggregate query from the statement, collecting every chained method call
	 * and resolving the database and collection names.
	 */
	public QuerySource buildQuery(  final String name
	                                ,           StatementContext statement
	                                , final String query
	                                ,  final boolean strict)
	{
		// Nothing is parsed or evaluated until the returned QuerySource is invoked, so evaluation
		// errors and shape exceptions surface at that call.
		return () ->
		{
			String    dbName            = null;
			String collectionName = null;
			QueryBuilder          queryBuilder        = new QueryBuilder();

			// Walk the members until we see something other than member and/or call

			ExpressionContext           exp = statement.getExpression();
			CallChainContext           ccc = exp
				.getCallChain();
			ArgumentSequence           me2 = ccc
				.getArguments();
			// Callers must have matched the statement with isFindCall or isAggregateCall for the
			// same name; other shapes fail these casts with a ClassCastException.
			MemberExpression           mde = (MemberExpression) me2
				.get(0);
			CallExpression             aec;
			List<ArgumentContext> argumentContexts;
			ArgumentList               aa;

			// We may have an AggregateQuery
			while (mde.getObject() instanceof CallExpression)
			{
				// Each pass handles one call, from the last call of the chain back toward db.
				aec = (CallExpression) mde.getObject();

				String methodName = aec
					.getName().getText();

				// These are our method call arguments
				aa = mde.getArgumentList();

				if (aa != null)
				{
					argumentContexts = aa.getArguments();

					// Get the argument text spans
					List<String> argumentTexts = new ArrayList<>();

					// Each argument's source text is cut from the query by token offsets, so the
					// text between its first and last token is kept exactly as written.
					argumentTexts.addAll((Collection) argumentContexts.stream()
						.map(ak -> getTextSpan(ak.start, ak.stop, query))
						.collect(Collectors.toList()));

					// Now evaluate
					Logger.debug("'" + methodName +
						"' method argument texts: '" +
						argumentTexts + "'");

					// Strict mode evaluates all arguments through the shell and throws if any of
					// them fails. Otherwise each text is parsed as JSON, and a failure yields null
					// for that argument.
					Object[] argumentValues = strict
						? evaluateArgumentValues(argumentTexts)
						: argumentTexts.stream()
						.map(this::parseResult)
						.collect(Collectors.toList())
						.toArray();

					Logger.debug("'" + methodName +
						"' method argument values: '" +
						Arrays.toString(argumentValues) + "'");

					// Inserting at 0 while walking backwards keeps source order: calls written
					// find, sort, limit are met as limit, sort, find and stored as find, sort,
					// limit.
					queryBuilder.add(0, new MethodCall(methodName, argumentValues));

				} else {
					// A member without an argument list adds no MethodCall; the walk just moves on
					// to the call's object.
					mde = (MemberExpression) aec.getObject();

					continue;
				}

				// When the target call is reached its arguments are already recorded; what remains
				// is to resolve the collection and database names.
				if (name
					.equals(methodName))
				{
					// The target of the call to find
					ArgumentContext object = null;

					// Three possibilities: db.<name>, db[<name>] and db.getCollection(<name>)
					if (aec.getObject() instanceof CallExpression)
					{
						// For the db.<name> form the collection is the call name's identifier, and
						// the call's object is then checked for a sibling-database hop.
						CallExpression ce = (CallExpression) aec.getObject();

						CallName name2 = ce.getName();

						if (name2 != null)
						{
							TerminalNode id = name2.getIdentifier();
							if (id != null)
								collectionName = id.getText();
						}

						object = ce
							.getObject();

					} else if (aec.getObject() instanceof IndexExpression)
					{
						IndexExpression ie = (IndexExpression) aec.getObject();

						ArgumentSequence as = ie.getArguments();
						if (as != null && !as.isEmpty())
						{
							final ArgumentContext ac = as.get(0);
							String argumentText = ac.getText();

							Logger.debug("index argument text: '" + argumentText + "', class: " + ac.getClass());

							// A literal is unquoted and unescaped directly; any other expression
							// is evaluated below.
							if (ac instanceof LiteralExpression)
							{
								collectionName = StringUtils2.unescape(StringUtils3.stripQuotes(argumentText));

								Logger.debug("Literal expression, collection name: '" + collectionName + "'.");

							} else {

								boolean containsLiterals = false;

								if (ac instanceof AdditiveExpression)
								{
									AdditiveExpression ae = (AdditiveExpression) ac;

									// An additive expression with at least one literal operand,
									// such as 'a'+b, is wrapped in quotes with its inner single
									// quotes escaped, giving '\'a\'+b'. The evaluator therefore
									// receives one string, and evaluateSingleArgument reads its
									// output as a string.
									Optional first = ae.getOperands().stream().filter(operand -> operand instanceof LiteralExpression).findFirst();

									containsLiterals = first.isPresent();

									if (containsLiterals)
									{
										// Quote the whole expression text so that it is evaluated as a string literal.
										argumentText = "'" + argumentText.replace("'", "\\'") + "'";

										Logger.debug("Additive expression containing literal expression, argument text now: '" + argumentText + "'.");
									}
								}

								// Outside strict mode the name is parsed as JSON; a parse failure
								// gives null, which StringUtils3.asString then receives.
								Object evaluated = strict
									? evaluateSingleArgument(argumentText, containsLiterals)
									: parseResult(argumentText);

								Logger.debug("Collection name: " + evaluated);

								collectionName = StringUtils3.asString(evaluated);
							}
						}

						// This should be another db.x expr that we can handle above.
						object = ie
							.getObject();

					} else if (aec.getObject() instanceof MemberExpression)
					{
						// The getCollection form: the member's object must be a call ending in
						// .getCollection, otherwise building the query throws a RuntimeException.
						MemberExpression mre = (MemberExpression) aec.getObject();

						if (!(mre.getObject() instanceof CallExpression))
							throw new RuntimeException("expected a call to getCollection");

						if (!mre.getObject().getText().endsWith(".getCollection"))
							throw new RuntimeException("expected a call to getCollection");

						ArgumentList ca = mre.getArgumentList();
						if (ca != null)
						{
							// Only the first argument of getCollection names the collection;
							// literal and computed names are resolved the same way as in the index
							// form.
							final ArgumentContext ac = ca.get(0);
							String argumentText = ac.getText();

							Logger.debug("getCollection argument text: '" + argumentText + "', class: " + ac.getClass());

							if (ac instanceof LiteralExpression)
							{
								collectionName = StringUtils2.unescape(StringUtils3.stripQuotes(argumentText));

								Logger.debug("Literal expression, collection name: '" + collectionName + "'.");

							} else {

								boolean containsLiterals = false;

								if (ac instanceof AdditiveExpression)
								{
									AdditiveExpression ae = (AdditiveExpression) ac;

									Optional first = ae.getOperands().stream().filter(operand -> operand instanceof LiteralExpression).findFirst();

									containsLiterals = first.isPresent();

									if (containsLiterals)
									{
										// Quote the whole expression text so that it is evaluated as a string literal.
										argumentText = "'" + argumentText.replace("'", "\\'") + "'";

										Logger.debug("Additive expression containing literal expression, argument text now: '" + argumentText + "'.");
									}
								}

								Object evaluated = strict
									? evaluateSingleArgument(argumentText, containsLiterals)
									: parseResult(argumentText);

								Logger.debug("Collection name: " + evaluated);

								collectionName = StringUtils3.asString(evaluated);
							}
						}

						// Steps past the getCollection call to what it was called on, so the
						// sibling-database check below sees db or a getSiblingDB member.
						object = mre.getObject();

						if (object instanceof CallExpression)
							object = ((CallExpression) object)
								.getObject();
					}

					// A member whose object is a getSiblingDB or getSisterDB call supplies the
					// database name from its first argument; a chain rooted directly on db leaves
					// dbName null.
					if (object instanceof MemberExpression)
					{
						MemberExpression mre = (MemberExpression) object;

						if (mre.getObject() instanceof CallExpression)
						{
							final String text = ((CallExpression) mre.getObject()).getText();

							if (!(text.endsWith(".getSiblingDB") || text.endsWith(".getSisterDB")))
								throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");

							ArgumentList ca = mre.getArgumentList();

							if (ca != null)
							{
								final ArgumentContext ac = ca.get(0);
								String argumentText = ac.getText();

								Logger.debug("getSiblingDB argument text: '" + argumentText + "', class: " + ac.getClass());

								if (ac instanceof LiteralExpression)
								{
									dbName = StringUtils2.unescape(StringUtils3.stripQuotes(argumentText));

									Logger.debug("Literal expression, database name: '" + dbName + "'.");

									// This break leaves the whole while loop at once and skips the
									// evaluation below, with the same effect as the break after
									// this block.
									break;
								}

								boolean containsLiterals = false;

								if (ac instanceof AdditiveExpression)
								{
									AdditiveExpression ae = (AdditiveExpression) ac;

									Optional first = ae
										.getOperands()
										.stream()
										.filter(operand -> operand instanceof LiteralExpression)
										.findFirst();

									containsLiterals = first.isPresent();

									if (containsLiterals)
									{
										// Quote the whole expression text so that it is evaluated as a string literal.
										argumentText = "'" + argumentText.replace("'", "\\'") + "'";

										Logger.debug("Additive expression containing literal expression, argument text now: '" + argumentText + "'.");
									}
								}

								Object evaluated = strict
									? evaluateSingleArgument(argumentText, containsLiterals)
									: parseResult(argumentText);

								Logger.debug("index value: " + evaluated);

								dbName = StringUtils3.asString(evaluated);
							}
						}
					}

					break; // found the target call
				}

				// Not the target yet, so step to the next call toward db; matchesCallChain already
				// checked this shape.
				mde = (MemberExpression) aec.getObject();
			}

			// The name picks the query type; dbName is still null when no sibling-database hop was
			// written.
			if ("find".equals(name))
			{
				return CollectionQuery.create(dbName, collectionName, queryBuilder);

			} else if ("aggregate".equals(name))
			{
				return AggregateQuery.create(dbName, collectionName, queryBuilder);
			}

			throw new RuntimeException("expected a call to find() or aggregate()");
		};
	}

	/**
	 * Parses one value with JsonParser2 and returns null when the text is not valid, logging the
	 * reason at debug level. Example: 5 becomes {result:5}, and the value stored under result is
	 * returned.
	 */
	public Object parseResult(final String resultText)
	{
		// Wrap the value in a document so that any value can be parsed.
		final String resultDoc = "{result:" + resultText + "}";

		try
		{
			return jsonParser.parse(resultDoc).get("result");
		}
		catch (JsonParseException ex)
		{
			Logger.debug(ex, "Unable to parse '" + resultText + "'.");
		}

		return null;
	}

	public static boolean isNonQueryCommand(ParsedCommand parsedCommand)
	{
		// Matches only when the statement text, as the parse tree reports it, equals help, show or
		// use exactly.
		final String statementText = parsedCommand.getStatement().getText();

		return nonQueryCommands.contains(statementText);
	}

	/**
	 * Builds one ShellCommand from a non-query statement and every following statement on the same
	 * line, reporting the number absorbed through extraStatementsCount[0]. The source spans from
	 * the first statement's first character to the last absorbed statement's last character. The
	 * command is flagged when ParseTreeChecker says any of those statements may invalidate the
	 * connection.
	 */
	public ShellCommand createMultiLineCommand(  final ParsedCommand parsedCommand
	                                             , final int          i
	                                             , final List rawResult
	                                             ,            final int[]          extraStatementsCount
	                                             , final ExecuteCommand extraCommand
	                                             , final int          commandNumber)
	{
		// We have a non-db.x statement. Continue finding chained statements until we see a line break...

		String             commandSource                     = null;
		boolean            hasInvalidStatements              = this.parseTreeChecker.mayInvalidateConnection(parsedCommand.getStatement());
		ParsedCommand lastParsedCommand                 = parsedCommand;

		int n = i + 1;
		int size = rawResult.size();

		while (n < size)
		{
			ParsedCommand me = (ParsedCommand) rawResult.get(n);

			StatementContext msc = lastParsedCommand.getStatement();
			StatementContext mcsc = me.getStatement();

			String whitespace = getWhitespaceBetween(msc.stop, mcsc.start, extraCommand.getRawCommandsText());

			if (!whitespace.contains("\n"))
			{
				++extraStatementsCount[0];

				lastParsedCommand = me;

			} else {

				break;
			}

			// Only statements that were actually absorbed are checked, because the newline test
			// above breaks before this line.
			if (!hasInvalidStatements && this.parseTreeChecker.mayInvalidateConnection(mcsc))
				hasInvalidStatements = true;

			++n;
		}

		// Construct the source from our start and end statements...
		commandSource = getTextSpan(parsedCommand
			.getStatement().start, lastParsedCommand
			.getStatement().stop, extraCommand.getRawCommandsText());

		// Create one entry for all of these commands.
		return new ShellCommand(
			commandSource,
			parsedCommand
				.isStrict(),
			extraCommand,
			commandNumber,
			hasInvalidStatements);
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static boolean isFindCall(StatementContext stmt)
	{
		return matchesCallChain("find", findOptionNames, stmt);
	}

	/**
	 * The query is not built here; the command holds the deferred QuerySource and the statement's
	 * exact source span.
	 */
	public FindCommand createFindCommand(StatementContext statement, ExecuteCommand executeCommand, int commandNumber, boolean strict)
	{
		QuerySource querySource = buildQuery("find", statement, executeCommand.getRawCommandsText(), strict);

		String source = getTextSpan(statement.start, statement.stop, executeCommand.getRawCommandsText());

		return new FindCommand(querySource, source, executeCommand, commandNumber);
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static boolean isAggregateCall(StatementContext stmt)
	{
		return matchesCallChain("aggregate", aggregateOptionNames, stmt);
	}

	public AggregateCommand createAggregateCommand(StatementContext statement, ExecuteCommand executeCommand, int commandNumber, boolean strict)
	{
		QuerySource querySource = buildQuery("aggregate", statement, executeCommand.getRawCommandsText(), strict);

		String source = getTextSpan(statement.start, statement.stop, executeCommand.getRawCommandsText());

		return new AggregateCommand(querySource, source, executeCommand, commandNumber);
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static boolean isTerminatorStatement(StatementContext statement)
	{
		// A statement counts as a terminator only when its expression reports one; a statement
		// without an expression never does.
		boolean onlyTerminator = statement.getExpression() != null &&
			statement.getExpression().getTerminator() != null;

		return onlyTerminator;
	}

	// -----------------------------------------------------------------------------------------------------------------

	public ShellCommand createSingleCommand(ParsedCommand parsedCommand, ExecuteCommand executeCommand, int commandNumber)
	{
		// Any other statement becomes a command of its own
		StatementContext statement = parsedCommand.getStatement();

		String source = getTextSpan(statement.start, statement.stop, executeCommand.getRawCommandsText());

		boolean strict = parsedCommand.isStrict();

		// The same connection check used for multi-line commands, applied to this one statement.
		boolean hasInvalid = parseTreeChecker.mayInvalidateConnection(statement);

		return new ShellCommand(source, strict, executeCommand, commandNumber, hasInvalid);
	}

	// -----------------------------------------------------------------------------------------------------------------

	public static String getTextSpan(Token start, Token stop, String rawCommandsText)
	{
		// Converts an inclusive token range to a substring: tokens covering characters 4 through 9
		// give substring(4, 10), six characters.
		return rawCommandsText.substring(start.getStartIndex(), stop.getStopIndex() + 1);
	}

	public static String getWhitespaceBetween(Token start, Token stop, String rawCommandsText)
	{
		// Returns the text strictly between two tokens: if the first ends at index 9 and the
		// second starts at 12, this returns characters 10 and 11; adjacent tokens give an empty
		// string.
		return rawCommandsText.substring(start.getStopIndex() + 1, stop.getStartIndex());
	}

	// -----------------------------------------------------------------------------------------------------------------

	public Object evaluateSingleArgument(final String argumentText, boolean containsLiterals)
	{
		// Evaluates one text through evaluateArguments and returns its only value, which may be
		// null; evaluation errors are thrown, not returned.
		final List argumentTexts = Lists.newArrayList(argumentText);

		Object[] argumentValues = evaluateArguments(argumentTexts, containsLiterals);

		if (argumentValues != null && argumentValues.length != 0)
			return argumentValues[0];

		return null;
	}

	public Object[] evaluateArgumentValues(final List argumentTexts)
	{
		return evaluateArguments(argumentTexts, false);
	}

	/**
	 * Evaluates each argument text in the shell in turn and converts each output to a value.
	 * Failures are stored by index, so every error is reported together in one RuntimeException
	 * after all arguments have been tried.
	 */
	public Object[] evaluateArguments(final List argumentTexts, boolean containsStringLiterals)
	{
		final Object[] argumentValues = new Object[argumentTexts.size()];
		final String[] errorMessages = new String[argumentTexts.size()];

		boolean hasErrors = false;

		CountDownLatch countDownLatch = new CountDownLatch(argumentTexts.size());

		for (int i = 0; i < argumentValues.length; i++)
		{
			int index = i;

			// The evaluator sees the normalized text, while the invalid-argument message below
			// quotes the original text.
			final String argumentText = StringUtils2.normalize((String) argumentTexts.get(i));

			Logger.debug("arg text " + i + ": " + argumentText);

			final String evaluatedArgument = shellEvaluator.evaluate(argumentText,
			                                                         false)
				.getText();

			// Shell error output is recorded against this argument instead of being parsed as a
			// value.
			Optional errorMessage = detectShellError(evaluatedArgument);

			if (errorMessage.isPresent())
			{
				hasErrors = true;

				errorMessages[index] = (String) errorMessage.get();

				continue;
			}

			// When the input was a quoted concatenation, the output is taken as a string and never
			// parsed as JSON.
			if (containsStringLiterals)
			{
				argumentValues[index] = StringUtils3.toValue(StringUtils3.toStringLiteral(evaluatedArgument));

				Logger.debug("Return text selected, arg value: " + argumentValues[index]);

				continue;
			}

			// Blank output counts as an error, since there is no value to parse.
			if (Strings.nullToEmpty(evaluatedArgument).trim().isEmpty())
			{
				hasErrors = true;

				errorMessages[index] = "Invalid argument '" + (String) argumentTexts.get(index) + "'.";

				continue;
			}

			// Wrap the evaluated value in a document so that any value can be parsed.
			final String resultDoc = "{result:" + evaluatedArgument + "}";

			try
			{
				Logger.debug("Arg doc text: " + resultDoc);

				Object value = jsonParser.parse(resultDoc).get("result");

				// Only an exact BasicBSONObject is rewrapped as a BasicDBObject; subclasses and
				// other types are kept as parsed.
				if (value != null && BasicBSONObject.class.equals(value.getClass()))
				{
					value = new BasicDBObject((BasicBSONObject) value);
				}

				argumentValues[index] = value;

				Logger.debug("Arg value: " + value + (value == null
					? ""
					: " " + value.getClass()));
			}

			catch (JsonParseException ex)
			{
				// Output that is not valid JSON is kept as a string value, so that argument does
				// not fail.
				argumentValues[index] = StringUtils3.toValue(StringUtils3.toStringLiteral(evaluatedArgument));

				Logger.debug(ex, "Unable to parse arg {0} |{1}|.\nReturning as text, arg value: {2}",
					index, evaluatedArgument, argumentValues[index]);
			}
		}

		if (hasErrors)
		{
			// Example: two failed arguments out of three produce one exception whose message lists
			// both, with the heading worded by StringUtils3.pluralize.
			int count = 0;

			StringBuilder errors = new StringBuilder();

			for (String errorMessage : errorMessages)
			{
				if (errorMessage != null)
				{
					++count;

					errors.append(errorMessage).append('\n');
				}
			}

			throw new RuntimeException("The following " + StringUtils3.pluralize("error", count) + " occurred while evaluating arguments:\n\n" + errors.toString().trim());
		}

		return argumentValues;
	}

	/**
	 * Treats output as a shell error only when "E QUERY" appears, then "error" in any case after
	 * it, then "@(shell)" after that, each taken at its first occurrence. Example: "E QUERY [js]
	 * Error: bad @(shell):1" matches, and the whole output becomes the message.
	 */
	private Optional detectShellError(final String expressionText)
	{
		if (expressionText != null)
		{
			final String startPart = "E QUERY";

			int startIdx = expressionText.indexOf(startPart);

			if (startIdx >= 0)
			{
				final String messageText = "error";

				int errIdx = expressionText.toLowerCase().indexOf(messageText);

				if (errIdx >= 0)
				{
					final String endPart = "@(shell)";

					int endIdx = expressionText.indexOf(endPart);

					if (endIdx >= 0)
					{
						if (errIdx > startIdx)
						{
							if (endIdx > errIdx)
							{
								return Optional.of(expressionText);
							}
						}
					}
				}
			}
		}

		return Optional.empty();
	}
}
