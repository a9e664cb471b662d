package t3.dataman.sqlexport.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.sqlexport.ExportUnit;

/**
 * Base of the label providers of the export unit table: a unit that the job leaves out is shown
 * greyed.
 */
abstract class UnitLabelProvider extends ColumnLabelProvider {

    final ExportMainTab tab;

    UnitLabelProvider(ExportMainTab tab) {
        this.tab = tab;
    }

    @Override
    public abstract String getText(Object element);

    @Override
    public Color getForeground(Object element) {
        return element instanceof ExportUnit && !((ExportUnit) element).isIncluded()
                ? tab.getDisplay().getSystemColor(org.eclipse.swt.SWT.COLOR_WIDGET_DISABLED_FOREGROUND) : null;
    }
}
