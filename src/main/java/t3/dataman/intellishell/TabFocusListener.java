package t3.dataman.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/**
 * When the result tabs get the focus, the tab's keyboard navigation moves to them.
 */
class TabFocusListener extends FocusAdapter
{
	final IntelliShellComposite owner;

	TabFocusListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.activeLevel = TabLevel.RESULTS_TAB;
	}
}
