package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the monitor's tree: the input is a one-element array holding the root node, which
 * is shown with the call tree below it.
 */
class AllocationContentProvider implements ITreeContentProvider
{
	final NativeResourceMonitor owner;

	AllocationContentProvider(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public Object[] getElements(Object input)
	{
		return input instanceof Object[] ? ( Object[] ) input : new Object[ 0 ];
	}

	@Override
	public Object[] getChildren(Object parent)
	{
		return ( ( AllocationNode ) parent ).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element)
	{
		return ( ( AllocationNode ) element ).getParent();
	}

	@Override
	public boolean hasChildren(Object element)
	{
		return !( ( AllocationNode ) element ).getChildren().isEmpty();
	}
}
