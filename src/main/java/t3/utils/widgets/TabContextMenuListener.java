/*
 * Builds a fresh pop-up menu for the CTabFolder tab under the pointer, with close, close-others,
 * close-left, close-right and close-all actions, then shows it via TabFolderUtils.showMenu. Only
 * tabs that show a close button get a menu. The previous menu is disposed first, so at most one
 * lives per listener. Each bulk close checks canClose on every affected closable tab and closes
 * none if any refuses, then disposes the closable ones.
 */
package t3.utils.widgets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.TabListUtils;
import t3.utils.gui.ActionMenuItem;

final class TabContextMenuListener implements Listener {
	final CTabFolder tabFolder;
	private Menu contextMenu;

	TabContextMenuListener(CTabFolder tabFolder) {
		this.tabFolder = tabFolder;
	}

	@Override
	public void handleEvent(Event event) {
		// Event coordinates are mapped from the display to the folder before hit-testing; a null
		// source control in map means the point is display-relative.
		var position = event.display.map(null, tabFolder, new Point(event.x, event.y));
		CTabItem tabItem = tabFolder.getItem(position);
		if (tabItem == null || !tabItem.getShowClose())
			return;

		if (contextMenu != null && !contextMenu.isDisposed()) {
			contextMenu.dispose();
		}
		Menu tabContextMenu = new Menu(tabFolder.getShell(), SWT.POP_UP);
		contextMenu = tabContextMenu;
		// The action checks getShowClose and canClose again when it runs, not when the menu was
		// built.
		final MenuItem close = ActionMenuItem.create("&Close Tab", tabContextMenu, ignored -> {
			if (TabFolderUtils.canClose(tabItem) && tabItem.getShowClose())
				tabItem.dispose();
		});
		// Always true at this point, because tabs without a close button returned early.
		close.setEnabled(tabItem.getShowClose());

		final var tabFolderRef = tabFolder;
		final MenuItem closeOther = ActionMenuItem.create("Close &Other Tabs", tabContextMenu, ignored -> {
			for (CTabItem ti : tabFolderRef.getItems()) {
				if (ti == tabItem)
					continue;
				if (!ti.getShowClose())
					continue;
				// One refusing tab aborts the whole action before anything is disposed, so the
				// other tabs close all or nothing.
				if (!TabFolderUtils.canClose(ti))
					return;
			}

			for (CTabItem ti : tabFolderRef.getItems()) {
				if (ti == tabItem)
					continue;
				if (ti.getShowClose())
					ti.dispose();
			}
		});
		// Enabled by tab count alone, so it stays enabled even if no other tab shows a close
		// button and the action would dispose nothing.
		closeOther.setEnabled(tabFolder.getItemCount() > 1);

		final MenuItem closeLeft = ActionMenuItem.create("Close Tabs to the &Left", tabContextMenu, ignored -> {
			List<CTabItem> toLeft = TabListUtils.tabsToLeft(tabItem);
			for (CTabItem ti : toLeft) {
				if (ti.getShowClose() && !TabFolderUtils.canClose(ti))
					return;
			}

			for (CTabItem ti : toLeft) {
				if (ti.getShowClose())
					ti.dispose();
			}
		});
		// The action computes tabsToLeft again when it runs, so it acts on the tabs present at
		// click time rather than those counted here.
		closeLeft.setEnabled(TabListUtils.tabsToLeft(tabItem).size() > 0);

		final MenuItem closeRight = ActionMenuItem.create("Close Tabs to the &Right", tabContextMenu, ignored -> {
			List<CTabItem> toRight = TabListUtils.tabsToRight(tabItem);
			for (CTabItem ti : toRight) {
				if (ti.getShowClose() && !TabFolderUtils.canClose(ti))
					return;
			}

			for (CTabItem ti : toRight) {
				if (ti.getShowClose())
					ti.dispose();
			}
		});
		closeRight.setEnabled(TabListUtils.tabsToRight(tabItem).size() > 0);

		final var tabFolderRef2 = tabFolder;
		final MenuItem closeAll = ActionMenuItem.create("Close &All Tabs", tabContextMenu,
				ignored -> TabFolderUtils.closeAll(tabFolderRef2));
		// Enabled only with more than one tab; closing is left entirely to
		// TabFolderUtils.closeAll.
		closeAll.setEnabled(tabFolder.getItemCount() > 1);

		TabFolderUtils.showMenu(tabContextMenu);
	}
}
