package t3.dataman.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the editor gets the focus, the tab's keyboard navigation is back at the tab level.
 */
class EditorStateListener extends FocusAdapter
{
	final IntelliShellComposite owner;

	EditorStateListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		owner.resetFocusLevel();
	}
}
