/*
 * Keeps compact-view state in step with window resizes the monitor did not cause itself: a user
 * resize while compact leaves compact mode, and otherwise the new size or maximized state is
 * recorded.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class WindowResizeListener extends ControlAdapter
{
	final NativeResourceMonitor owner;

	WindowResizeListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	public void controlResized(ControlEvent event)
	{
		if( this.owner.shell.isDisposed() )
		{
			return;
		}
		if( !this.owner.ignoreResize )
		{
			if( this.owner.compactView )
			{
				this.owner.exitCompactMode();
			}
			else
			{
				this.owner.saveWindowState();
			}
			this.owner.compactItem.setSelection( this.owner.compactView );
		}
	}
}
