/*
 * Fills the source database cell of the export unit table; the base class greys the rows of units
 * that are left out.
 */
package t3.dataman.sqlexport.ui;

import app.utils.StringUtils3;
import t3.utils.sqlexport.ExportUnit;

/**
 * Label for the source database column.
 */
class SourceDatabaseLabelProvider extends UnitLabelProvider {

    final ExportEditor editor;

    SourceDatabaseLabelProvider(final ExportMainTab tab, final ExportEditor editor) {
        super(tab);
        this.editor = editor;
    }

    @Override
    public String getText(final Object element) {
        // A null source database is passed through nullToEmpty, so such a unit gets a blank cell.
        return StringUtils3.nullToEmpty(((ExportUnit) element).getSourceDatabase());
    }
}
