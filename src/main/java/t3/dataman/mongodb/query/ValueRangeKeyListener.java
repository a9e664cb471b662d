/*
 * Calls the range editor's onCommit callback when a commit key is pressed in its "to" text field;
 * configure registers this listener only for text editors.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.TabFolderUtils;

class ValueRangeKeyListener extends org.eclipse.swt.events.KeyAdapter {
	final ValueRangeEditor editor;

	ValueRangeKeyListener(ValueRangeEditor valueEditor) {
		this.editor = valueEditor;
	}
	
	@Override
	public void keyPressed(KeyEvent event) {
		if (TabFolderUtils.isCommitKey(event.keyCode)) {
			editor.callbacks.onCommit();	
		}
	}
}
