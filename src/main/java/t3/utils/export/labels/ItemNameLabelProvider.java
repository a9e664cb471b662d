package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tabs.ExportTreeNode;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * Label provider showing the name of an {@link ExportTreeNode}.
 * 
 * <p>Simply calls {@link ExportTreeNode#getDescriptionTitle2()}. Invalid nodes are drawn in a faded text color.
 */
public class ItemNameLabelProvider extends ColumnLabelProvider
{

  @Override
  public String getText( Object element )
  {
    // The element must be an ExportTreeNode; any other type fails the cast.
    return ( (ExportTreeNode) element ).getDescriptionTitle2();
  }

  @Override
  public Color getForeground( Object element )
  {
    // Invalid nodes use a color derived from the theme's "text" color; all other nodes keep the
    // default foreground.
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
