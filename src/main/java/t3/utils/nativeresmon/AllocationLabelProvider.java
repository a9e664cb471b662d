/*
 * Supplies the stack element column's text, as a styled string for styled cells and as plain text
 * for everything else. getText reuses the styled version, so both always agree.
 */
package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * Text of the stack element column: "class.method(file:line)", the frames of the watched classes
 * highlighted; the root reads "All allocations".
 */
class AllocationLabelProvider extends LabelProvider implements IStyledLabelProvider
{
	final NativeResourceMonitor owner;

	AllocationLabelProvider(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public StyledString getStyledText(Object element)
	{
		AllocationNode node = ( AllocationNode ) element;
		// A node without a frame is labelled as the root of all allocations.
		if( node.getElement() == null )
		{
			return new StyledString( "All allocations" );
		}
		String text = node.getElement().toString();
		// Highlighted frames get JFace's counter styler colour so they stand out from other
		// frames.
		return node.isHighlighted() ? new StyledString( text, StyledString.COUNTER_STYLER ) : new StyledString( text );
	}

	@Override
	public String getText(Object element)
	{
		return getStyledText( element ).getString();
	}
}
