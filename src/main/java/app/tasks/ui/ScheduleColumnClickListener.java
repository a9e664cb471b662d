/*
 * Opens scheduling for the selected tasks whenever a mouse press in the table lands in the
 * dialog's schedule column.
 */
package app.tasks.ui;

import org.eclipse.swt.events.MouseEvent;

import t3.utils.table.OwnerDrawComposite;
import t3.utils.table.TableCell;
import t3.utils.table.TableListener;

    class ScheduleColumnClickListener implements TableListener
    {
        final OwnerDrawComposite table;
        final TaskListDialog dialog;

        ScheduleColumnClickListener(final TaskListDialog dialog, final OwnerDrawComposite table)
        {
            this.dialog = dialog;
            this.table = table;
        }

        /**
         * Checks if user clicked on schedule column in a row.
         */
        @Override
        public void onMouseDown(MouseEvent e)
        {
            TableCell c = table.cellAt(e);

            // A press with no cell under it gives null and is ignored, and the column is matched
            // by identity with the dialog's schedule column.
            if (c != null && c.getColumn() == dialog.scheduleColumn)
            {
                dialog.scheduleTasks();
            }
        }
    }
