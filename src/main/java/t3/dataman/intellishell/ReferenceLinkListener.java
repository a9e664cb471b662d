package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the MongoDB reference of the shell methods in the system browser.
 */
class ReferenceLinkListener extends SelectionAdapter
{
	static final String SHELL_METHODS_REFERENCE = "https://www.mongodb.com/docs/manual/reference/method/";

	final IntelliShellComposite owner;

	ReferenceLinkListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		Program.launch(SHELL_METHODS_REFERENCE);
	}
}
