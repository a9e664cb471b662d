/*
 * Each selection clears the history object returned by QueryHistory.getInstance(), without going
 * through the shell tab.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the IntelliShell query history.
 */
class ClearHistoryListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	ClearHistoryListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		QueryHistory.getInstance().clear();
	}
}
