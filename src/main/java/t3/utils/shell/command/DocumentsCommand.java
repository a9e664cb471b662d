package t3.utils.shell.command;

import java.util.List;

import t3.utils.document.Document2;
import t3.utils.shell.session.ShellContext;

/**
 * A command whose value is a document, shown in a documents view.
 */
public class DocumentsCommand extends CommandBase
{
	private final List<Document2> documents;

	public DocumentsCommand(ShellContext output, ShellCommand source, boolean strict, List<Document2> documents)
	{
		super(titleFor("Result", source), source, strict, output);
		this.documents = documents;
	}

	public List<Document2> getDocuments()
	{
		return documents;
	}
}
