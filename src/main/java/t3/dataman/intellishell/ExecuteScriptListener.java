package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's executeScript() when its control is selected.
 */
class ExecuteScriptListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	ExecuteScriptListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.executeScript();
	}
}
