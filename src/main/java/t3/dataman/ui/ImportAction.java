/*
 * Selection handler that calls importData() on the data manager window it was built with.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportAction extends SelectionAdapter
{
	ImportAction(DataManagerWindow dmWindow)
	{
		this.window = dmWindow;
	}
			
	@Override
	public void widgetSelected(final SelectionEvent arg0) 
	{
		window.importData();
	}
	
	private final DataManagerWindow window;
}
