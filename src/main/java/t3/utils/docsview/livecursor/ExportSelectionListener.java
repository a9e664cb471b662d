/*
 * Menu selection handler that forwards a click on the Export Documents item to the view's
 * exportDocuments method.
 */
package t3.utils.docsview.livecursor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter
{
	final LiveCursorView view;

	ExportSelectionListener(LiveCursorView view)
	{
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		view.exportDocuments();
	}
}
