/*
 * Opens a selected link's text with the platform's default program, but only after checking that
 * it parses as a URI.
 */
package t3.utils.widgets;

import java.net.URI;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

final class LinkLauncher extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// validate the link before launching it
			URI.create(e.text);
			// A malformed link makes URI.create throw first, so nothing is launched and the error
			// is logged instead.
			Program.launch(e.text);
		} catch (Exception e1) {
			Logger.error(e1, "Unable to execute link.");
		}
	}
}
