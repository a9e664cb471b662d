package t3.dataman.mongodb.query;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.widgets.TabFolderUtils;

/**
 * A commit key in the array name of an elemMatch group runs the query.
 */
class ArrayKeyListener extends KeyAdapter {
	final QueryGroup group;

	ArrayKeyListener(QueryGroup group) {
		this.group = group;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		if (TabFolderUtils.isCommitKey(event.keyCode)) {
			group.getCallbacks().onCommit();
		}
	}
}
