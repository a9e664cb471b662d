package t3.dataman.intellishell;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Walks a script's parse tree and reports each token the parser could not place, unless the
 * parser reported an error at that place already.
 */
class ErrorWalker implements ParseTreeListener
{
	final IntelliShellComposite owner;
	final List errors;

	ErrorWalker(IntelliShellComposite owner, List errors)
	{
		this.owner = owner;
		this.errors = errors;
	}

	@Override
	public void visitErrorNode(ErrorNode node)
	{
		Token token = node.getSymbol();
		String place = "Line " + token.getLine() + ", column " + (token.getCharPositionInLine() + 1) + ": ";
		for (Object error : errors)
		{
			if (String.valueOf(error).startsWith(place))
				return;
		}
		errors.add(place + "unexpected '" + node.getText() + "'");
	}

	@Override
	public void visitTerminal(TerminalNode node)
	{
	}

	@Override
	public void enterEveryRule(ParserRuleContext ctx)
	{
	}

	@Override
	public void exitEveryRule(ParserRuleContext ctx)
	{
	}
}
