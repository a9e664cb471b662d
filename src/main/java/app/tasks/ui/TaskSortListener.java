/*
 * Sorts the dialog's shared task list as the type column's sort action, cycling through Natural,
 * Ascending and Descending, then shows the new mode and rebuilds the table rows.
 */
package app.tasks.ui;

import java.util.Comparator;

import app.task.Task;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.table.SortAction;

    class TaskSortListener implements SortAction
    {
        final TaskListDialog dialog;

        TaskSortListener(final TaskListDialog dialog){ this.dialog = dialog; }

        @Override
        public void cycleSortOrder()
        {
            // Natural -> Ascending -> Descending -> Natural
            switch (dialog.typeSortOrder)
            {
                case Natural:
                {
                    // The mode is advanced first, so the column indicator set below shows the new
                    // mode.
                    dialog.typeSortOrder = SortMode.Ascending;
                    dialog.tasks.sort(Comparator.comparing(t -> ((Task)t).getType2().getDescription().toLowerCase()));
                    break;
                }
                case Ascending:
                {
                    dialog.typeSortOrder = SortMode.Descending;
                    dialog.tasks.sort((t1, t2) -> {
                        // Negating the ascending comparison gives descending order: with "Alpha"
                        // and "beta", ascending yields Alpha then beta, and this yields beta then
                        // Alpha.
                        return -((Task)t1).getType2().getDescription().toLowerCase().compareTo(((Task)t2).getType2().getDescription().toLowerCase());
                    });
                    break;
                }
                case Descending:
                {
                    dialog.typeSortOrder = SortMode.Natural;
                    // Natural falls back to the dialog's default comparator, the same order that
                    // reloadTasks applies.
                    dialog.tasks.sort(dialog.taskNameComparator);
                    break;
                }
            }

            // Reset name sort order
            dialog.nameSortOrder = SortMode.Natural;

            // Show user the sort order
            dialog.taskTable.sortByColumn(dialog.typeColumn, dialog.typeSortOrder);

            // Update the table
            dialog.refreshTable();
        }
    }
