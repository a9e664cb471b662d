/*
 * Copies the hint button's check state into the owner's options, then refreshes the preview and
 * marks the owner dirty; the copy comes first so the preview shows the new value.
 */
package t3.utils.export.restore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionSelectionListener2 extends SelectionAdapter {

	final CountLabelProvider owner;


	OptionSelectionListener2(CountLabelProvider owner) {
		this.owner = owner;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.options.hint = owner.hintButton.getSelection();
		owner.updatePreview(owner.view);
		owner.markDirty();
	}
}
