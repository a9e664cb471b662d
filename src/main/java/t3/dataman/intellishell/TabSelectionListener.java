package t3.dataman.intellishell;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.BaseDocsView;

/**
 * When a result tab is chosen, the window's result actions (export, ...) follow whether it shows
 * documents.
 */
class TabSelectionListener extends SelectionAdapter
{
	final IntelliShellComposite owner;
	final CTabFolder tabs;

	TabSelectionListener(IntelliShellComposite owner, CTabFolder tabs)
	{
		this.owner = owner;
		this.tabs = tabs;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		CTabItem item = tabs.getSelection();
		boolean documents = item != null && item.getControl() instanceof BaseDocsView;
		owner.appWindow.setResultActionsEnabled(documents, owner.getShell());
	}
}
