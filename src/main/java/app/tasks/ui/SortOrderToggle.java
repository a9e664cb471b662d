/*
 * Each call advances the owner's name sort through Natural, Ascending, Descending and back to
 * Natural, sorting owner.tasks in place. It then resets the type sort to Natural, sets the arrow
 * on the name column and refreshes the table.
 */
package app.tasks.ui;

import java.util.Comparator;

import t3.utils.docsview.tableview.SortMode;
import t3.utils.table.SortAction;

class SortOrderToggle implements SortAction {
    final TaskListDialog owner;

    SortOrderToggle(TaskListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void toggleSort() {
        switch (owner.nameSortOrder) {
            case Natural:
                owner.nameSortOrder = SortMode.Ascending;
                // Lowercasing makes the order case-insensitive; Natural instead restores the
                // owner's taskNameComparator order.
                owner.tasks.sort(Comparator.comparing(task -> task.getName().toLowerCase()));
                break;
            case Descending:
                owner.nameSortOrder = SortMode.Natural;
                owner.tasks.sort(owner.taskNameComparator);
                break;
            case Ascending:
                owner.nameSortOrder = SortMode.Descending;
                // Negating the lowercase comparison reverses it, so "beta" comes before "Alpha".
                owner.tasks.sort((x,y) -> -x.getName().toLowerCase().compareTo(y.getName().toLowerCase()));
                break;

        }

        owner.typeSortOrder = SortMode.Natural;
        owner.taskTable.setSortDirection(owner.nameColumn, owner.nameSortOrder);
        owner.refreshTable();
    }
}
