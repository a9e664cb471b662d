/*
 * Runs the dialog's newTask action from the context menu's New Task item, reaching the dialog
 * through the owning TaskTableListener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class MenuNewTaskListener extends SelectionAdapter
    {
        final TaskTableListener owner;
        MenuNewTaskListener(final TaskTableListener owner){ this.owner = owner; }
        public void widgetSelected(SelectionEvent e){ owner.dialog.newTask(); }
    }
