/*
 * Column label provider showing each export tree node's target string, with invalid nodes drawn in
 * a colour derived from the theme's text colour instead of the default foreground.
 */
package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tabs.ExportTreeNode;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * Label provider showing the target of an {@link ExportTreeNode}.
 * 
 * <p>Calls {@link ExportTreeNode#getTargetString()}.
 */
public class TargetLabelProvider extends ColumnLabelProvider
{

  @Override
  public String getText( Object element )
  {
    // Every element must be an ExportTreeNode; anything else fails the cast.
    return ( (ExportTreeNode) element ).getTargetString();
  }

  @Override
  public Color getForeground( Object element )
  {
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
