/*
 * Turns the text of the owner's compression combo into the two flags on the owner's options, then
 * refreshes the preview from the owner's view and marks the owner dirty.
 */
package t3.utils.export.restore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompressionModeListener extends SelectionAdapter {

	final CountLabelProvider owner;


	CompressionModeListener(CountLabelProvider owner) {
		this.owner = owner;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		switch (owner.compressionCombo.getText()) {
			case "None":
				owner.options.leadingEnabled = false;
				owner.options.trailingEnabled = false;
				break;
			case "Trailing":
				owner.options.leadingEnabled = false;
				owner.options.trailingEnabled = true;
				break;
			case "Leading":
				owner.options.leadingEnabled = true;
				owner.options.trailingEnabled = false;
				break;
			// Any text other than the three named modes turns on both leading and trailing.
			default:
				owner.options.leadingEnabled = true;
				owner.options.trailingEnabled = true;
				break;
		}
		owner.updatePreview(owner.view);
		owner.markDirty();
	}
}
