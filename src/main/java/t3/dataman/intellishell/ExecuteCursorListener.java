package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's executeAtCursor() when its control is selected.
 */
class ExecuteCursorListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	ExecuteCursorListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.executeAtCursor();
	}
}
