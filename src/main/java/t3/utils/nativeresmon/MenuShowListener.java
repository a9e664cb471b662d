package t3.utils.nativeresmon;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Builds the tree's context menu for the selected node each time it opens.
 */
class MenuShowListener extends MenuAdapter
{
	final NativeResourceMonitor owner;

	MenuShowListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent event)
	{
		this.owner.populateContextMenu();
	}
}
