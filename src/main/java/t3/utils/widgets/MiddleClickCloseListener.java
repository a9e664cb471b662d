/*
 * Mouse listener for a CTabFolder that disposes the tab under the pointer on a middle-button
 * event, but only when that tab shows a close button and TabFolderUtils.canClose allows it.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class MiddleClickCloseListener implements Listener {
	final CTabFolder tabFolder;

	MiddleClickCloseListener(CTabFolder tabFolder) {
		this.tabFolder = tabFolder;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.button != 2)
			return;

		CTabItem tabItem = tabFolder.getItem(new Point(event.x, event.y));
		if (tabItem == null || !tabItem.getShowClose())
			return;

		if (TabFolderUtils.canClose(tabItem))
			tabItem.dispose();
	}
}
