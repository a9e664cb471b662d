package t3.dataman.sqlexport.ui;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the selected export units within the table; the data is only a marker, the units moved
 * are the table's selection.
 */
class UnitDragListener extends DragSourceAdapter {

    final ExportMainTab tab;

    UnitDragListener(final ExportMainTab tab) {
        this.tab = tab;
    }

    @Override
    public void dragStart(final DragSourceEvent event) {
        event.doit = !tab.editor.getSelectedUnits().isEmpty();
    }

    @Override
    public void dragSetData(final DragSourceEvent event) {
        event.data = "export-units";
    }
}
