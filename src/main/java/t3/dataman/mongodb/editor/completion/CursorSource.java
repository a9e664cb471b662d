/*
 * Proposes operator names for content assist in a text viewer. computeCompletionProposals finds
 * the word before the caret, requires it to be preceded by "$", and offers each listed operator
 * that extends it. The auto-activation character is '$' only while the supplied flag reads true,
 * and context information is not offered.
 */
package t3.dataman.mongodb.editor.completion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import t3.utils.bson.completion.StageQueryRunner;

/**
 * Completion for the query editor of an aggregation stage: after "$" it proposes the query and
 * aggregation operators that start with what was typed.
 */
public class CursorSource implements IContentAssistProcessor
{
	/**
	 * Proposals appear in this order, filtered by the typed prefix.
	 */
	private static final List<String> OPERATORS = Arrays.asList("$and", "$or", "$nor", "$not", "$eq", "$ne", "$gt", "$gte", "$lt",
		"$lte", "$in", "$nin", "$exists", "$type", "$regex", "$options", "$expr", "$elemMatch", "$size", "$all", "$mod", "$text",
		"$search", "$where", "$sum", "$avg", "$min", "$max", "$first", "$last", "$push", "$addToSet", "$count", "$concat",
		"$substr", "$toLower", "$toUpper", "$cond", "$ifNull", "$arrayElemAt", "$filter", "$map", "$dateToString",
		"$year", "$month", "$dayOfMonth", "$add", "$subtract", "$multiply", "$divide", "$literal");

	private final StageQueryRunner queryRunner;
	/**
	 * Read each time activation characters are requested, so a changed setting takes effect
	 * without a new processor.
	 */
	private final Supplier<Boolean> autoActivate;

	public CursorSource(StageQueryRunner queryRunner, Supplier<Boolean> autoActivate)
	{
		this.queryRunner = queryRunner;
		this.autoActivate = autoActivate;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		IDocument document = viewer.getDocument();
		int start = offset;
		try
		{
			// Walks back over letters and digits to the start of the word. '$' is neither, so the
			// walk stops just after it.
			while (start > 0 && Character.isLetterOrDigit(document.getChar(start - 1)))
				start--;
			// If there is no '$' directly before the word, or the word starts the document, no
			// operator is being typed.
			if (start == 0 || document.getChar(start - 1) != '$')
				return new ICompletionProposal[0];
			// start now covers the '$', so typed includes it. A caret after "$gt" gives typed
			// "$gt" and the single proposal "$gte", while a bare "$" gives every operator.
			start--;
			String typed = document.get(start, offset - start);
			List<ICompletionProposal> proposals = new ArrayList<>();
			for (String operator : OPERATORS)
			{
				// An exact match is skipped, since accepting it would change nothing.
				if (operator.startsWith(typed) && !operator.equals(typed))
					proposals.add(new CompletionProposal(operator, start, typed.length(), operator.length()));
			}
			return proposals.toArray(new ICompletionProposal[0]);
		}
		catch (BadLocationException e)
		{
			// An offset outside the document yields no proposals instead of an error.
			return new ICompletionProposal[0];
		}
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// A null Boolean counts as off, and returning null means no automatic activation.
		return Boolean.TRUE.equals(autoActivate.get()) ? new char[] { '$' } : null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}
}
