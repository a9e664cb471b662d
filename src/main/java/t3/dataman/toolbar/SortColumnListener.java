/*
 * Asks the tab to sort by this listener's column whenever the column header is clicked, always
 * passing GridFsSortField.NAME as the sort field.
 */
package t3.dataman.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.GridFsSortField;

/**
 * Listener to sort file table rows when column is clicked.
 */
class SortColumnListener extends SelectionAdapter {

    final GridFsTab owner;

    final TableColumn column;

    SortColumnListener(GridFsTab owner, TableColumn column) {

        this.owner = owner;

        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.sortByColumn(column, GridFsSortField.NAME);
    }
}
