/*
 * Opens the license-installation how-to URL from Links with Program.launch, which hands it to the
 * desktop's registered handler, usually the web browser.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.Links;

class InstallLicenseLinkAction extends SelectionAdapter
{
	final DataManagerMenu owner;
	
	InstallLicenseLinkAction(DataManagerMenu owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void widgetSelected(final SelectionEvent arg0)
	{
		Program.launch(Links.ANALYTICS_HOWTO_INSTALL_LICENSE.getUrl());
	}
}
