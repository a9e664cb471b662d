package t3.dataman.sqlexport.ui;

import java.util.function.Consumer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.ExportUnitProperty;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.SchemaMappingListener;
import t3.utils.widgets.TabFolderUtils;

/**
 * Watches one export unit's property changes and the schema mapping the unit currently holds.
 * After either kind of change it revalidates the editor and redraws that unit's table row. When
 * the unit's mapping is replaced, the schema listener moves from the old mapping to the new one,
 * so only the current mapping triggers refreshes.
 */
class MappingChangeListener implements Consumer<ExportUnitProperty> {

    final ExportUnit unit;

    private SchemaMapping schemaMapping;
    private final SchemaMappingListener mappingChange;
    final ExportEditor editor;

    MappingChangeListener(final ExportEditor editor,
                          final ExportUnit unit) {

        this.editor = editor;
        this.unit = unit;
        // Created once, so the exact object added to a mapping can later be passed to
        // removeListener.
        this.mappingChange = ((source, tables) -> refreshAll());
    }

    public void onSchemaEvent(final ExportUnitProperty evt) {

        if (ExportUnitProperty.MongoSchemaMapping.equals(evt)) {

            // move the mapping listener over to the unit's current mapping
            if (schemaMapping != null) schemaMapping.removeListener(mappingChange);
            schemaMapping = unit.getSchemaMapping();
            if (schemaMapping != null) schemaMapping.addListener(mappingChange);
        }
        // Every property event refreshes, not only a mapping replacement.
        refreshAll();
    }

    private void refreshAll() {

        editor.validate();
        refreshTableLater();
    }

    private void refreshTableLater() {

        // The row update is queued through runAsync on the table, so it runs later rather than
        // inside the event callback.
        TabFolderUtils.runAsync(editor.unitsViewer.getTable(),
                () -> editor.unitsViewer.update(unit, null));
    }

    @Override
    public void accept(final ExportUnitProperty property) {

        onSchemaEvent(property);
    }
}
