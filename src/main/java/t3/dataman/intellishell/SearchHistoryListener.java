package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history search, starting from the text selected in the editor.
 */
class SearchHistoryListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	SearchHistoryListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.previewQuery(owner.getEditorTextWidget().getSelectionText());
	}
}
