/*
 * Fills the target column according to the job's current mode. It shows the unit's target table
 * when exporting to a server and its target file otherwise, with null shown as blank. A mode
 * change needs a viewer refresh to relabel the rows.
 */
package t3.dataman.sqlexport.ui;

import app.utils.StringUtils3;
import t3.utils.sqlexport.ExportUnit;

class TargetLabelProvider extends UnitLabelProvider {

    final ExportEditor editor;
    final ExportMainTab tab;

    TargetLabelProvider(final ExportMainTab tab, final ExportEditor editor) {
        super(tab);
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public String getText(final Object element) {

        ExportUnit unit = (ExportUnit) element;
        if (tab.editor.job.isExportToServer()) {
            return StringUtils3.nullToEmpty(unit.getTargetTable());
        } else {

            return StringUtils3.nullToEmpty(unit.getTargetFile());
        }
    }
}
