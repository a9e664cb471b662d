package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's toggleQueryBuilder() when its control is selected.
 */
class QueryBuilderListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	QueryBuilderListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.toggleQueryBuilder();
	}
}
