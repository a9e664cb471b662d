/*
 * In-place rename support for the task name column. Every row is editable, the editor opens with
 * the task's current name, and a committed value goes to TaskManager.renameTask. The
 * EditingSupport2 overrides cast each element to TaskRow and delegate to the typed methods.
 */
package app.tasks.ui;

import java.io.IOException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import app.task.TaskManager;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.swt.UiExecutor;
import t3.utils.table.EditingSupport2;
import t3.utils.table.TableViewer2;

class TaskNameEditingSupport implements EditingSupport2 {
    private final TableViewer2 tableViewer;
    /**
     * A private object passed to UiExecutor.asyncExec together with the error-dialog runnable.
     */
    private final Object lock;
    final TaskListDialog owner;

    TaskNameEditingSupport(TaskListDialog owner, TableViewer2 tableViewer) {
        this.owner = owner;
        this.tableViewer = tableViewer;
        this.lock = new Object();
    }

    public CellEditor createEditor(TaskRow row, Composite parent) {
        return new TaskNameCellEditor(this, parent);
    }

    public boolean isEditable(TaskRow row) {
        return true;
    }

    public Object getTaskName(TaskRow row) {
        return row.getTask().getName();
    }

    public void renameTask(TaskRow row, Object value) {
        // A non-String value skips the rename but still reaches the row refresh below.
        if(value instanceof String) {
            String newName = (String)value;
            // An unchanged name returns before the refresh, so nothing is redrawn.
            if(row.getTask().getName().equals(value)) return;

            try {
                TaskManager.getInstance().renameTask(row.getTask(), newName);
            } catch (IOException e) {
                // A rename failure is shown as an error dialog through UiExecutor. The row is
                // still refreshed afterwards and shows whatever name the task keeps.
                UiExecutor.asyncExec(lock, (Runnable)() -> DialogUtils.openError(owner.getShell(), "Failed to rename task", e.getMessage()));
            }
        }

        tableViewer.refreshElement(row);
    }

    @Override
    public CellEditor createCellEditor(Object object, Composite composite) {
        return this.createEditor((TaskRow)object, composite);
    }

    @Override
    public void setValue(Object object, Object value) {
        this.renameTask((TaskRow)object, value);
    }

    @Override
    public Object getValue(Object object) {
        return this.getTaskName((TaskRow)object);
    }

    @Override
    public boolean canEdit(Object object) {
        return isEditable((TaskRow)object);
    }
}
