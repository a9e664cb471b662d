package t3.utils.export.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tabs.ExportTreeNode;
import t3.utils.export.tabs.TabTreeNode;
import t3.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * Label provider for the row number column.
 * 
 * <p>
 * Returns the number of a {@link TabTreeNode}, nothing for other nodes.
 */
public class RowNumberLabelProvider extends ColumnLabelProvider
{

  @Override
  public String getText( Object element )
  {
    // Every element in this column must be an ExportTreeNode; any other type fails the cast.
    ExportTreeNode item = (ExportTreeNode) element;
    // Only tab nodes carry a row number. Returning null leaves the cell empty for every other node
    // type.
    if ( item instanceof TabTreeNode )
    {
      return Integer.toString( ( (TabTreeNode) item ).getNumber() );
    }
    else
    {
      return null;
    }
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
