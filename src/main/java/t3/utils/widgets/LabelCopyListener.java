/*
 * Copies a plain Label's current text to the system clipboard as plain text when a selection event
 * arrives.
 */
package t3.utils.widgets;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

final class LabelCopyListener extends SelectionAdapter {
	final Label label;

	LabelCopyListener(Label label) {
		this.label = label;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			TextTransfer textTransfer = TextTransfer.getInstance();
			Clipboard clipboard = new Clipboard(label.getDisplay());
			try {
				clipboard.setContents(new Object[] {label.getText() },
					new Transfer[] {textTransfer });
			} finally {
				// Disposing in finally releases the clipboard's native resources even if
				// setContents throws.
				clipboard.dispose();
			}
		} catch (Throwable ex) {
			// Errors of any kind are logged and swallowed, so a failed copy leaves the UI running.
			Logger.error(ex, "Failed to copy control's text to clipboard");
		}
	}
}
