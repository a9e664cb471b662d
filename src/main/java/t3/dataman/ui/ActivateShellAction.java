/*
 * JFace action that first makes the main window's shell active, then opens the properties dialog
 * on that same shell, passing null as the second argument.
 */
package t3.dataman.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

class ActivateShellAction extends Action
{
	final DataManagerMenu owner;
	
	ActivateShellAction(DataManagerMenu owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void run()
	{
		final Shell shell = owner.appWindow.getShell();
		shell.setActive();
		owner.appWindow.showPropertiesDialog(shell, null);
	}
}
