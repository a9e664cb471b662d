/*
 * Ties each unit's check box in the export unit table to whether the job runs it.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.ExportUnit;

/**
 * A unit's check box shows whether the job runs it.
 */
class UnitCheckStateProvider implements ICheckStateProvider {

    final ExportMainTab tab;
    final ExportEditor editor;

    UnitCheckStateProvider(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public boolean isChecked(final Object element) {
        // The box reads the unit's own include flag, so it always matches it.
        return ((ExportUnit) element).isIncluded();
    }

    @Override
    public boolean isGrayed(final Object element) {
        // Units have no mixed state.
        return false;
    }
}
