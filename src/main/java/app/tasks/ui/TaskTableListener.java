/*
 * Handles keyboard shortcuts, the context menu and selection changes for the task table,
 * forwarding each one to a TaskListDialog action. Keys and menu items lead to the same actions,
 * and the menu accelerators name the same keys that keyPressed tests. MenuExecuteListener and
 * MenuNewTaskListener reach the dialog through this listener's dialog field.
 */
package app.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ActionMenuItem;
import t3.utils.table.TableListener;

    class TaskTableListener implements TableListener
    {
        /**
         * The dialog whose actions every handler here invokes. It is package-visible so the menu
         * listener classes can reach it.
         */
        final TaskListDialog dialog;

        TaskTableListener(final TaskListDialog dialog){ this.dialog = dialog; }

        @Override
        public void keyPressed(KeyEvent e)
        {
            // F5 and Delete act without modifiers, while the letter shortcuts need MOD1, which SWT
            // maps to Ctrl, or to Command on macOS. Letters are compared in lowercase because SWT
            // reports letter key codes that way.
            if (e.keyCode == SWT.F5)
            {
                dialog.executeTasks();
            }
            else if (e.keyCode == 'n' && (e.stateMask & SWT.MOD1) > 0)
            {
                dialog.newTask();
            }
            else if (e.keyCode == 'e' && (e.stateMask & SWT.MOD1) > 0)
            {
                dialog.editTasks();
            }
            else if (e.keyCode == 'c' && (e.stateMask & SWT.MOD1) > 0)
            {
                dialog.cloneTasks();
            }
            else if (e.keyCode == SWT.DEL)
            {
                // Delete asks for confirmation inside deleteTasks, so a stray keypress removes
                // nothing by itself.
                dialog.deleteTasks();
            }
            else if (e.keyCode == 's' && (e.stateMask & SWT.MOD1) > 0)
            {
                dialog.scheduleTasks();
            }
            else if (e.keyCode == 'u' && (e.stateMask & SWT.MOD1) > 0)
            {
                dialog.unscheduleTasks();
            }
        }

        /**
         * Creates the context menu for the task table.
         */
        @Override
        public void populateMenu(Menu menu)
        {
            // Create no menu if table is empty or no tasks are selected.
            if (dialog.tasks.isEmpty() || dialog.getSelectedTasks().isEmpty())
            {
                return;
            }

            // One variable is reused for each item. The items follow the toolbar's order and
            // grouping, with separators after Execute and after Delete.
            ActionMenuItem mi;

            // Execute
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("Execute");
            mi.setImage(TaskListDialog.smallExecuteIcon);
            mi.setAccelerator(SWT.F5);
            // Execute and New Task use listeners that call the dialog through this object rather
            // than holding it themselves.
            mi.addSelectionListener(new MenuExecuteListener(this));
            new MenuItem(menu, SWT.SEPARATOR);

            // New...
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("New Task");
            mi.setImage(TaskListDialog.smallAddIcon);
            // The accelerator uses MOD1 plus an uppercase letter, while keyPressed tests the
            // lowercase key code of the same key.
            mi.setAccelerator(SWT.MOD1 + 'N');
            mi.addSelectionListener(new MenuNewTaskListener(this));

            // Edit...
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("Edit...");
            mi.setImage(TaskListDialog.smallEditIcon);
            mi.setAccelerator(SWT.MOD1 + 'E');
            mi.addSelectionListener(new EditTasksListener(this));

            // Clone
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setImage(TaskListDialog.smallCloneIcon);
            mi.setText("Clone");
            mi.setAccelerator(SWT.MOD1 + 'C');
            mi.addSelectionListener(new CloneTasksListener(this));

            // Delete
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("Delete");
            mi.setImage(TaskListDialog.smallDeleteIcon);
            mi.setAccelerator(SWT.DEL);
            mi.addSelectionListener(new DeleteTasksListener(this));
            new MenuItem(menu, SWT.SEPARATOR);

            // Schedule
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("Schedule");
            mi.setImage(TaskListDialog.smallScheduleIcon);
            mi.setAccelerator(SWT.MOD1 + 'S');
            mi.addSelectionListener(new ScheduleTasksListener(this));

            // Unschedule
            mi = new ActionMenuItem(menu, SWT.NONE);
            mi.setText("Unschedule");
            mi.setImage(TaskListDialog.smallUnscheduleIcon);
            mi.setAccelerator(SWT.MOD1 + 'U');
            mi.addSelectionListener(new UnscheduleTasksListener(this));
        }

        /**
         * Update button state when task selection changes.
         */
        @Override
        public void selectionChanged()
        {
            // Keeps the toolbar buttons enabled only while tasks are selected.
            dialog.updateButtonStates();
        }
    }
