package t3.dataman.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorUtils;
import t3.utils.migration.ImportUnit;

/**
 * Used to color label providers of import units in gray, if the import
 * unit is not included in the job
 */
abstract class GreyedLabelProvider extends ColumnLabelProvider
{
  final OverviewPanel owner;

  GreyedLabelProvider(OverviewPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public Color getForeground(Object element)
  {
    if (((ImportUnit) element).isExcluded())
    {
      // Excluded units fade the table's own foreground by 100 so they read as disabled.
      Color c = ColorUtils.fade(
          owner.tab.unitsViewer.getTable().getForeground(), 100);
      return c;
    }
    // Null lets the viewer use its default foreground.
    return null;
  }
}
