/*
 * Moves the dragged units in the job's unit list, then redraws the table and marks the tab dirty.
 */
package t3.dataman.sqlexport.ui;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.sqlexport.ExportUnit;

/**
 * Moves the dragged (selected) export units before or after the unit they are dropped on.
 */
class UnitDropListener extends ViewerDropAdapter {

    final ExportMainTab tab;

    UnitDropListener(final ExportMainTab tab, final Viewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
        // A drop counts only on a unit outside the selection, so units are never dropped on
        // themselves.
        return target instanceof ExportUnit && !tab.editor.getSelectedUnits().contains(target);
    }

    @Override
    public boolean performDrop(final Object data) {
        // The moved units are taken out first and the target's index is found in the shortened
        // list. They go in just before the target for LOCATION_BEFORE, and just after it for any
        // other location. Dragging B after D in [A, B, C, D] gives [A, C, D] with D at 2, so B
        // goes in at 3, giving [A, C, D, B].
        ExportUnit target = (ExportUnit) getCurrentTarget();
        List<ExportUnit> moved = tab.editor.getSelectedUnits();
        List<ExportUnit> units = tab.editor.job.getUnits();
        units.removeAll(moved);
        int index = units.indexOf(target);
        if (getCurrentLocation() != LOCATION_BEFORE) {
            index++;
        }
        units.addAll(index, moved);
        tab.editor.unitsViewer.refresh();
        tab.markDirty();
        return true;
    }
}
