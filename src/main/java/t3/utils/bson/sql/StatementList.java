package t3.utils.bson.sql;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

import t3.utils.bson.sql.antlr.SqlLexer;
import t3.utils.bson.sql.antlr.SqlParser;
import t3.utils.parsing.SqlParseException;

/**
 * The SELECT statements of an SQL script, each translated into its MongoDB query.
 */
public class StatementList {
	private final List<Statement> statements;

	private StatementList(List<Statement> statements) {
		this.statements = statements;
	}

	/**
	 * Parses the script and translates each of its statements; the first syntax or translation
	 * error is thrown with its offset in the text.
	 */
	public static StatementList parse(String text) throws SqlParseException {
		SqlLexer lexer = new SqlLexer(CharStreams.fromString(text));
		SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
		lexer.removeErrorListeners();
		parser.removeErrorListeners();
		parser.addErrorListener(new ThrowingErrorListener());
		SqlParser.ScriptContext script;
		try {
			script = parser.script();
		} catch (SyntaxError e) {
			throw e.exception;
		}

		List<Statement> statements = new ArrayList<>();
		SqlParser.StatementContext pending = null;
		for (int i = 0; i < script.getChildCount(); i++) {
			if (script.getChild(i) instanceof SqlParser.StatementContext) {
				pending = (SqlParser.StatementContext) script.getChild(i);
			} else if (pending != null) {
				// The semicolon (or the end of the text) closes the pending statement.
				Token end = script.getChild(i).getPayload() instanceof Token ? (Token) script.getChild(i).getPayload() : pending.getStop();
				int endOffset = end.getType() == Token.EOF ? pending.getStop().getStopIndex() + 1 : end.getStopIndex() + 1;
				statements.add(new SelectTranslator(text, pending, endOffset).translate());
				pending = null;
			}
		}
		return new StatementList(statements);
	}

	public int size() {
		return statements.size();
	}

	/**
	 * The statement at the given offset of the script: the first one that ends at or after it, so
	 * that a caret just after a semicolon, or in the blank before a statement, picks the nearest;
	 * past the last statement, the last one. Null for a script without statements.
	 */
	public Statement get(int offset) {
		for (Statement statement : statements) {
			if (offset <= statement.getEnd()) {
				return statement;
			}
		}
		return statements.isEmpty() ? null : statements.get(statements.size() - 1);
	}

	/** A syntax error, carried out of the parser. */
	private static final class SyntaxError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final SqlParseException exception;

		SyntaxError(SqlParseException exception) {
			super(exception.getMessage(), null, false, false);
			this.exception = exception;
		}
	}

	/** Stops the parse at the first syntax error. */
	private static final class ThrowingErrorListener extends BaseErrorListener {
		@Override
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column, String message,
				RecognitionException e) {
			int offset = offendingSymbol instanceof Token ? ((Token) offendingSymbol).getStartIndex() : 0;
			if (offset < 0) {
				offset = 0;
			}
			throw new SyntaxError(new SqlParseException("Line " + line + ", column " + (column + 1) + ": " + message, offset));
		}
	}
}
