/*
 * Runs the dialog's executeTasks action from the context menu's Execute item, reaching the dialog
 * through the owning TaskTableListener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class MenuExecuteListener extends SelectionAdapter
    {
        final TaskTableListener owner;
        MenuExecuteListener(final TaskTableListener owner){ this.owner = owner; }
        public void widgetSelected(SelectionEvent e){ owner.dialog.executeTasks(); }
    }
