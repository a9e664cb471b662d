/*
 * Calls the owner editor's onCommit callback whenever a key that TabFolderUtils treats as a commit
 * key is pressed.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.TabFolderUtils;

class EditorKeyListener extends KeyAdapter {
	final ValueEditorBase owner;
	
	EditorKeyListener(ValueEditorBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyPressed(KeyEvent event) {
		if (TabFolderUtils.isCommitKey(event.keyCode)) {
			owner.callbacks.onCommit();	
		}
	}
}
