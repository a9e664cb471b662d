package t3.dataman.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/**
 * When a text result gets the focus, the tab's keyboard navigation moves to the result tabs.
 */
class RawOutputListener extends FocusAdapter
{
	final IntelliShellComposite owner;

	RawOutputListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.activeLevel = TabLevel.RESULTS_TAB;
	}
}
