package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the script to a file the user chooses.
 */
class SaveAsListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	SaveAsListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		SaveListener.save(owner, true);
	}
}
