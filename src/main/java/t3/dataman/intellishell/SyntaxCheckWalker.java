package t3.dataman.intellishell;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Counts the problems in a script's parse tree: tokens the parser could not place are errors, and
 * rules it could not complete (ended by a recognition error) are warnings.
 */
class SyntaxCheckWalker implements ParseTreeListener
{
	final IntelliShellComposite owner;
	final int[] errors;
	final int[] warnings;

	SyntaxCheckWalker(IntelliShellComposite owner, int[] errors, int[] warnings)
	{
		this.owner = owner;
		this.errors = errors;
		this.warnings = warnings;
	}

	@Override
	public void visitErrorNode(ErrorNode node)
	{
		errors[0]++;
	}

	@Override
	public void exitEveryRule(ParserRuleContext ctx)
	{
		if (ctx.exception != null)
			warnings[0]++;
	}

	@Override
	public void visitTerminal(TerminalNode node)
	{
	}

	@Override
	public void enterEveryRule(ParserRuleContext ctx)
	{
	}
}
