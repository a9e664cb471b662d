/*
 * Column label provider for the type column: the cell text is the node's type string, the tooltip
 * its mode string, and invalid nodes use a colour derived from the theme's text colour.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tabs.ExportTreeNode;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * Label provider showing the type of an {@link ExportTreeNode}.
 * 
 * <p>
 * Calls {@link ExportTreeNode#getTypeString()}.
 */
public class TypeLabelProvider extends ColumnLabelProvider
{

  @Override
  public String getText( Object element )
  {
    return ( (ExportTreeNode) element ).getTypeString();
  }

  @Override
  public String getToolTipText( Object element )
  {
    return ( (ExportTreeNode) element ).getModeString();
  }

  @Override
  public Color getForeground( Object element )
  {
    // Same invalid-node colouring as the source and target providers, so an invalid row fades in
    // each of these columns.
    if ( ( (ExportTreeNode) element ).isInvalid() )
    {
      return ColorUtils.derive( Theme.getColor( "text" ), 100 );
    }
    else
    {
      return super.getForeground( element );
    }
  }

}
