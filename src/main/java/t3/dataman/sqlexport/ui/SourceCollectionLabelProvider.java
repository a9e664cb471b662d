/*
 * Fills the source collection column by passing the unit's source collection through nullToEmpty,
 * so a unit with no collection shows as blank.
 */
package t3.dataman.sqlexport.ui;

import app.utils.StringUtils3;
import t3.utils.sqlexport.ExportUnit;

class SourceCollectionLabelProvider extends UnitLabelProvider {

    final ExportEditor editor;
    final ExportMainTab tab;

    SourceCollectionLabelProvider(final ExportMainTab tab, final ExportEditor editor) {
        super(tab);
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public String getText(final Object element) {

        ExportUnit unit = (ExportUnit) element;
        return StringUtils3.nullToEmpty(unit.getSourceCollection());
    }
}
