/*
 * Computes content-assist proposals for a shell editor by walking back from the cursor over
 * identifier characters and dots to collect a chain, splitting it at the last dot into an owner
 * and a partial name, and keeping the candidate names that extend that partial. With no owner the
 * candidates are the fixed global list; otherwise the owner is evaluated in the running shell
 * through the holder's current executor, so proposals after a dot appear only while an executor is
 * set. The error message is reset at the start of each request and set only when the shell is
 * missing, and JFace reads it afterwards through getErrorMessage.
 */
package t3.dataman.mongodb.shell.completion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import t3.utils.shell.session.execution.StatementExecutor;

/**
 * Completion for the IntelliShell editor. After a member chain such as "db." or "db.users." it
 * proposes the members of that object as the running shell knows them (and the collection names
 * after "db."); at the start of an expression it proposes the shell's common globals. The chain is
 * evaluated only when it has no calls, so completing never runs a command.
 */
public class CursorSource implements IContentAssistProcessor
{
	/**
	 * Offered only when the text before the cursor holds no dot, so no owner has to be evaluated.
	 */
	private static final List<String> GLOBALS = Arrays.asList("db", "print", "printjson", "use", "show", "it", "help",
		"ObjectId", "ISODate", "NumberInt", "NumberLong", "NumberDecimal", "UUID", "BinData", "Timestamp", "MinKey", "MaxKey");
	/**
	 * Matches identifiers joined by single dots and nothing else: "db.users" matches, while
	 * "db..x" and "db.getCollection('x')" do not.
	 */
	private static final Pattern MEMBER_CHAIN = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	/**
	 * Read on each request, so an executor swapped in after a shell restart is used without
	 * rebuilding this processor.
	 */
	private final ShellSessionHolder holder;
	/**
	 * Asked each time JFace wants the trigger characters, so a changed setting applies without
	 * rebuilding.
	 */
	private final Supplier<Boolean> autoActivate;
	private String errorMessage;

	public CursorSource(ShellSessionHolder holder, Supplier<Boolean> autoActivate)
	{
		this.holder = holder;
		this.autoActivate = autoActivate;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// Cleared first so a message from an earlier request is not shown for this one.
		errorMessage = null;
		IDocument document = viewer.getDocument();
		int start = offset;
		try
		{
			// Example: with "x = db.us" before the cursor the walk passes "us", "." and "db" and
			// stops at the space, giving the chain "db.us"; it also stops at ")" or a quote.
			while (start > 0 && isChainChar(document.getChar(start - 1)))
				start--;
			String chain = document.get(start, offset - start);
			int dot = chain.lastIndexOf('.');
			// A chain that begins with a dot has no owner to evaluate; for
			// "db.getCollection('a')." the walk stops at ")" and the chain is just ".", so nothing
			// is proposed.
			if (dot == 0)
				return new ICompletionProposal[0];
			// For "db.us" the partial is "us" and the owner "db"; for "pri" the owner is empty;
			// for "db." the partial is empty, so every candidate matches.
			String partial = chain.substring(dot + 1);
			String owner = dot < 0 ? "" : chain.substring(0, dot);
			List<ICompletionProposal> proposals = new ArrayList<>();
			for (String name : candidates(owner))
			{
				// An exact match is skipped since it would insert nothing; a proposal replaces the
				// partial, e.g. at offset 10 with partial "us" the name "users" replaces 2
				// characters from offset 8 and leaves the cursor after its 5 characters.
				if (name.startsWith(partial) && !name.equals(partial))
					proposals.add(new CompletionProposal(name, offset - partial.length(), partial.length(), name.length()));
			}
			return proposals.toArray(new ICompletionProposal[0]);
		}
		catch (BadLocationException e)
		{
			// A document read out of range yields no proposals instead of an error.
			return new ICompletionProposal[0];
		}
	}

	private static boolean isChainChar(char c)
	{
		// The dot counts as part of the chain so one backward walk collects owner and partial
		// together.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}

	/**
	 * The names to propose after the owner chain (empty: at the start of an expression).
	 */
	private List<String> candidates(String owner)
	{
		if (owner.isEmpty())
			return GLOBALS;
		StatementExecutor executor = holder.getExecutor();
		if (executor == null || !MEMBER_CHAIN.matcher(owner).matches())
		{
			// Only a missing executor is reported; an owner that fails the pattern, such as one
			// with a call, just gives no candidates.
			errorMessage = executor == null ? "The shell is not running" : null;
			return new ArrayList<>();
		}
		TreeSet<String> names = new TreeSet<>();
		// The script gathers own property names of the owner and each of its prototypes, stopping
		// before Object.prototype so the members every object shares are left out; the owner text
		// is spliced into the script, which is why it must match MEMBER_CHAIN first.
		add(names, executor.evaluateValue("(function (o) { var r = []; while (o && o !== Object.prototype) {"
			+ " r = r.concat(Object.getOwnPropertyNames(o)); o = Object.getPrototypeOf(o); } return r; })(" + owner + ")"));
		// After "db." the collection names are added to the members of the database object.
		if ("db".equals(owner))
			add(names, executor.evaluateValue("db.getCollectionNames()"));
		// The TreeSet sorts and removes duplicates; names starting with "_", "constructor" and
		// names that are not identifier chains, such as a collection called "my-data", are
		// dropped.
		names.removeIf(name -> name.startsWith("_") || name.equals("constructor") || !MEMBER_CHAIN.matcher(name).matches());
		return new ArrayList<>(names);
	}

	private static void add(TreeSet<String> names, Object value)
	{
		// A result that is not a List adds nothing; list elements are turned into text with
		// String.valueOf.
		if (value instanceof List)
			for (Object element : (List<?>) value)
				names.add(String.valueOf(element));
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// '.' triggers completion only when the supplier returns TRUE; a null from it counts as
		// off.
		return Boolean.TRUE.equals(autoActivate.get()) ? new char[] { '.' } : null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}
}
