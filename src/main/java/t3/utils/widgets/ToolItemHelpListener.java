/*
 * Opens a help dialog built by DialogFactory when the tool item is selected, hiding the item's
 * tooltip while the dialog exists.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.DialogFactory;

final class ToolItemHelpListener extends SelectionAdapter {
	final ToolBar imperativeToolbar;

	final String dialogTitle;

	final int imageSize;

	final ToolItem toolItem;

	final String toolItemTip;

	ToolItemHelpListener(ToolBar imperativeToolbar, String dialogTitle,
			int imageSize, ToolItem helpToolItem, String toolItemTip) {
		this.imperativeToolbar = imperativeToolbar;
		this.dialogTitle = dialogTitle;
		this.imageSize = imageSize;
		this.toolItem = helpToolItem;
		this.toolItemTip = toolItemTip;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The dialog is parented to the toolbar's shell, and the toolbar is passed along with the
		// title and image size.
		Shell helpDialog = DialogFactory.createDialog(
			imperativeToolbar.getShell(), dialogTitle, imageSize, 200,
			imperativeToolbar);
		helpDialog.setVisible(true);
		helpDialog.setFocus();
		// Clearing the tooltip keeps it from showing over the open dialog.
		toolItem.setToolTipText(null);
		// restore the tooltip once the dialog is closed
		helpDialog.addDisposeListener(
				evt -> {
					// The tool item may be disposed before the dialog closes; setting a tooltip on
					// it then would fail, so restoring is skipped.
					if (toolItem.isDisposed()) {
						return;
					}
					toolItem.setToolTipText(toolItemTip);
				});
	}
}
