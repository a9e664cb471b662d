/*
 * Selection handler that calls paste() on the data manager window it was built with.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteAction extends SelectionAdapter
{
	PasteAction(DataManagerWindow dmWindow)
	{
		this.window = dmWindow;
	}
			
	@Override
	public void widgetSelected(final SelectionEvent arg0) 
	{
		window.paste();
	}
	
	private final DataManagerWindow window;
}
