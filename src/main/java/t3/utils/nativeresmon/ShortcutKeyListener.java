package t3.utils.nativeresmon;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The monitor's one-key shortcuts (u, a, b, c, h, i, o, v), without modifier keys.
 */
class ShortcutKeyListener extends KeyAdapter
{
	final NativeResourceMonitor owner;
	final Map                   shortcuts;

	ShortcutKeyListener(NativeResourceMonitor owner, Map shortcuts)
	{
		this.owner = owner;
		this.shortcuts = shortcuts;
	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		if( ( event.stateMask & SWT.MODIFIER_MASK ) != 0 )
		{
			return;
		}
		Object action = this.shortcuts.get( event.keyCode );
		if( action instanceof Runnable )
		{
			( ( Runnable ) action ).run();
			event.doit = false;
		}
	}
}
