/*
 * Selection handler that calls export() on the data manager window it was built with.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportAction extends SelectionAdapter
{
	ExportAction(DataManagerWindow dmWindow)
	{
		this.window = dmWindow;
	}
			
	@Override
	public void widgetSelected(final SelectionEvent arg0) 
	{
		window.export();
	}
	
	private final DataManagerWindow window;
}
