package t3.utils.nativeresmon;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Lays the tree's columns out again when the tree changes size, so the stack element column
 * takes the width the count column leaves.
 */
class TreeResizeListener extends ControlAdapter
{
	final NativeResourceMonitor owner;
	final Composite             treeComposite;

	TreeResizeListener(NativeResourceMonitor owner, Composite treeComposite)
	{
		this.owner = owner;
		this.treeComposite = treeComposite;
	}

	@Override
	public void controlResized(ControlEvent event)
	{
		if( !this.treeComposite.isDisposed() )
		{
			this.treeComposite.layout();
		}
	}
}
