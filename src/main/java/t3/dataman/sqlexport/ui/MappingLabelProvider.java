/*
 * Labels the mapping column with a summary of a unit's schema mapping: "empty" when there is none,
 * otherwise the root table's name and a count of the other mapped tables.
 */
package t3.dataman.sqlexport.ui;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.SchemaMapping;

class MappingLabelProvider extends UnitLabelProvider {

    final ExportEditor editor;
    final ExportMainTab tab;

    MappingLabelProvider(final ExportMainTab tab, final ExportEditor editor) {
        super(tab);
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public String getText(final Object element) {

        ExportUnit unit = (ExportUnit) element;
        if (unit == null) return null;
        SchemaMapping map = unit.getSchemaMapping();

        if (map == null) return "empty";
        int numTables = map.getMappingTree().getTables().size();
        String s = "exports table '" + map.getRootTable().getName() + "'";
        // For example, three tables rooted at 'orders' give: exports table 'orders' (+2 more). A
        // single table adds no suffix.
        if (numTables > 1) s += " (+" + (numTables - 1) + " more)";
        return s;
    }
}
