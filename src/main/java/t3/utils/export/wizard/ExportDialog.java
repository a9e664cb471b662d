package t3.utils.export.wizard;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import java.lang.reflect.InvocationTargetException;

/**
 * The dialog that the export wizards run in. While a wizard runs a long operation the dialog's
 * controls are locked, and its progress part then keeps the blocked-job handler closed.
 */
public class ExportDialog extends WizardDialog {

    /**
     * True while an operation of the wizard runs in this dialog.
     */
    boolean uiLocked;

    public ExportDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout) {
        return new BlockableProgressMonitor(this, composite, pmlayout, true);
    }

    @Override
    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        uiLocked = true;
        try {
            super.run(fork, cancelable, runnable);
        } finally {
            uiLocked = false;
        }
    }
}
