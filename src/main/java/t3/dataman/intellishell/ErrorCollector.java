package t3.dataman.intellishell;

import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Collects the parser's syntax errors of a script as "Line L, column C: message".
 */
class ErrorCollector extends BaseErrorListener
{
	final IntelliShellComposite owner;
	final List errors;

	ErrorCollector(IntelliShellComposite owner, List errors)
	{
		this.owner = owner;
		this.errors = errors;
	}

	@Override
	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg,
		RecognitionException e)
	{
		errors.add("Line " + line + ", column " + (charPositionInLine + 1) + ": " + msg);
	}
}
