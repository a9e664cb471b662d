package t3.dataman.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the shell's run commands to the editor's context menu the first time it opens, and enables
 * them each time: the run commands while the shell is idle, running the selection only with text
 * selected.
 */
class ContextMenuListener extends MenuAdapter
{
	final IntelliShellComposite owner;
	final Menu menu;
	private MenuItem executeScript;
	private MenuItem executeCursor;
	private MenuItem executeSelection;

	ContextMenuListener(IntelliShellComposite owner, Menu menu)
	{
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e)
	{
		if (executeScript == null || executeScript.isDisposed())
		{
			new MenuItem(menu, SWT.SEPARATOR);
			executeScript = item("Execute Entire Script\tF5", owner::executeScript);
			executeCursor = item("Execute Statement at Cursor\tF6", owner::executeAtCursor);
			executeSelection = item("Execute Selection\tF9", owner::executeSelection);
			new MenuItem(menu, SWT.SEPARATOR);
			item("Format Script", owner::formatScript);
			item("Toggle Comment", owner::commentLines);
		}
		boolean idle = !owner.executing;
		executeScript.setEnabled(idle);
		executeCursor.setEnabled(idle);
		executeSelection.setEnabled(idle && owner.isTextSelected());
	}

	private MenuItem item(String text, Runnable action)
	{
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, event -> action.run());
		return item;
	}
}
