/*
 * Keyboard shortcuts for the bookmark table. Delete removes the selected bookmarks, and Enter or
 * keypad Enter goes through okPressed, even while the Use button is disabled. Ctrl+A (Command+A on
 * macOS, through MOD1) selects every row.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener2 extends KeyAdapter {
	
    final BookmarkManagerDialog dialog;
    
	TableKeyListener2(BookmarkManagerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.DEL){
			dialog.deleteSelected();
		}
		else if(e.keyCode == SWT.CR ||e.keyCode == SWT.KEYPAD_CR){
			dialog.okPressed();
		}
		else if (e.keyCode == 'a') {
			if ((e.stateMask & SWT.MOD1) > 0) {
				dialog.table.selectAll();
			}
		}
	}
}
