/*
 * Lets the user reorder import units by drag and drop: the units selected in the overview panel
 * are moved before or after the unit they are dropped on, then the viewer and the tab title are
 * refreshed. drop records the target and its location before the base class calls performDrop,
 * which reads them.
 */
package t3.dataman.migration;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.migration.ImportUnit;

class TableDropAdapter extends ViewerDropAdapter
{
  private ImportUnit target;
  /**
   * Starts at -1, which matches none of the LOCATION constants; when a drop has no target the old
   * value remains, but performDrop returns false first in that case.
   */
  private int location = -1;
  final OverviewPanel owner;
  
  TableDropAdapter(OverviewPanel owner, Viewer viewer)
  {
    super(viewer); 
    this.owner = owner;
  }

  @Override
  public void drop (DropTargetEvent event)
  {
    target = (ImportUnit) determineTarget(event);
    if (target != null)
    { 
      location = determineLocation(event);
    }
    super.drop(event);
  }    

  @Override
  public boolean performDrop(Object data)
  {
    if (target == null)
    {
      return false;
    }
    if (location == LOCATION_NONE)
    {
      return false;
    }
    else if (location == LOCATION_ON
        ||
        location == LOCATION_AFTER)
    {
      // Dropping onto a unit is handled the same as dropping after it.
      owner.tab.job.moveUnitsAfter(owner.selectedUnits, target);
    }
    else if (location == LOCATION_BEFORE)
    {
      owner.tab.job.moveUnitsBefore(owner.selectedUnits, target);
    }
    
    owner.tab.unitsViewer.refresh();
    owner.tab.refreshTitle();
    return true;
  }

  @Override
  public boolean validateDrop(
      Object target, 
      int operation, 
      TransferData transferType)
  {
    // Only move operations are accepted; copy or link drops are refused.
    if (operation != DND.DROP_MOVE)
    {
      return false;
    }
    else if (target == null)
    {
      return false;
    }
    else if (owner.selectedUnits == null)
    {
      return false;
    }
    ImportUnit iu = (ImportUnit) target;
    // A unit cannot be dropped onto one of the units being moved.
    if (owner.selectedUnits.contains(iu))
    {
      return false;
    }
    return true;
  }
}
