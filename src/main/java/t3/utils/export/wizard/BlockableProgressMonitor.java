/*
 * Wizard progress bar that remembers the current task name and reports blocked states to the
 * dialog-wide blocked handler. Forwarding to that handler is skipped while the owning dialog's
 * uiLocked flag is set. beginTask and setTaskName always replace the stored name; subTask fills it
 * in only when it is still null.
 */
package t3.utils.export.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class BlockableProgressMonitor extends ProgressMonitorPart {
    final ExportDialog owner;
    /**
     * Stays null until beginTask, setTaskName or subTask supplies a name; it is passed to
     * showBlocked as the task label.
     */
    String taskName = null;

    BlockableProgressMonitor(ExportDialog owner, Composite parent, Layout layout, boolean layoutDifferentlyWhenBlocked) {
        super(parent, layout, layoutDifferentlyWhenBlocked);
        this.owner = owner;
    }

    @Override
    public void setBlocked(IStatus blockingStatus) {
        super.setBlocked(blockingStatus);
        // The parent class records the blocked state first; the handler is shown only when the
        // owner's UI is not locked.
        if (!owner.uiLocked) {
            Dialog.getBlockedHandler().showBlocked(getShell(),
                    this, blockingStatus, taskName);
        }
    }

    @Override
    public void clearBlocked() {
        super.clearBlocked();
        if (!owner.uiLocked) {
            Dialog.getBlockedHandler().clearBlocked();
        }
    }

    @Override
    public void beginTask(String name, int totalWork) {
        super.beginTask(name, totalWork);
        taskName = name;
    }

    @Override
    public void setTaskName(String name) {
        super.setTaskName(name);
        taskName = name;
    }

    @Override
    public void subTask(String longTaskName) {
        super.subTask(longTaskName);
        // A subtask name is used only as a fallback, so it never overwrites a name set by
        // beginTask or setTaskName.
        if (taskName == null) {
            taskName = longTaskName;
        }
    }
}
