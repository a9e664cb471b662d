/*
 * Refreshes the connection menu each time it opens. It reads the access flags of the data window's
 * selection and tree node, and when a tree item is selected it counts the connection groups on
 * that node's server. With more than one group the three connection items become cascades whose
 * submenus list every group; otherwise they are plain push items with single-action listeners. The
 * owner's multiMode records which shape is built, so items are rebuilt only when the shape must
 * change. Enablement of all four items is set last, after any rebuild.
 */
package t3.dataman.ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.connman.model.ConnectionGroup;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.gui.ActionMenuItem;
import t3.utils.settings.AppSettings;
import t3.utils.tree.TreeNode;

class ConnectionMenuShownListener extends MenuAdapter
{
	/**
	 * Menu whose firstItem, secondItem, thirdItem and multiMode fields are read and replaced here.
	 */
	final DataManagerMenu owner;
	final ActionMenuItem copyItem;
	final Menu parentMenu;
	
	ConnectionMenuShownListener(DataManagerMenu owner, ActionMenuItem copyItem, Menu parentMenu)
	{
		this.owner = owner;
		this.copyItem = copyItem;
		this.parentMenu = parentMenu;
	}

	
	@Override
	public void menuShown(final MenuEvent e)
	{
		DataManagerWindow dmw = owner.appWindow.getDataManagerWindow();
		AccessFlags af = dmw.getSelectionAccessFlags();
		AccessFlags af2 = dmw.getNodeAccessFlags();

		// The owner's active state gates every item enabled below, so none of the four is enabled
		// while it is false.
		final boolean x = owner.isActive();
		this.copyItem.setEnabled(x && af.canCopy);
		// The tree and the selection must both be non-empty; otherwise the items keep their shape
		// and only their enablement changes below.
		if (dmw.getTree().getItems().length > 0 && dmw.getSelection().length > 0)
		{
			// Each selected item's data must be a TreeNode or the cast throws ClassCastException;
			// only the first selected node is used.
			final Object[] treeNodes = Arrays.stream(dmw.getSelection()).map(m -> m.getData()).toArray();
			TreeNode selectedItem = null;
			if (treeNodes.length > 0) selectedItem = (TreeNode) treeNodes[0];
			
			// Only ConnectionGroup instances are kept, so plain connections never count toward the
			// switch below.
			final List<ConnectionHandle> handles = selectedItem.getServer().getConnections().stream()
				.filter(h -> h instanceof ConnectionGroup)
				.collect(Collectors.toList());
			
			// More than one connection group: turn the three items into submenus listing them
			if (!Boolean.TRUE.equals(owner.multiMode) && handles.size() > 1)
			{
				// multiMode is null before the first build, true for submenus and false for push
				// items. Example: false with three groups enters here; true with three groups
				// matches neither branch, so the existing submenus stay.
				owner.multiMode = true;
				SelectionListener selectionListener;
				
				// First item
				final int fullItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.firstItem);
				final String fullText = owner.firstItem.getText();
				// The index and text were read first because dispose removes the item from
				// parentMenu and a disposed widget throws on getText.
				owner.firstItem.dispose();
				// SWT fixes a menu item's style at creation, so switching from PUSH to CASCADE
				// needs a new item at the old index; the old item's listeners go with it.
				owner.firstItem = new ActionMenuItem(parentMenu, SWT.CASCADE, fullItemIndex);
				final Menu fullMenu = new Menu(owner.firstItem);
				owner.firstItem.setText(fullText);
				owner.firstItem.setMenu(fullMenu);
				
				// Second item
				final int gridItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.secondItem);
				final String gridText = owner.secondItem.getText();
				owner.secondItem.dispose();
				owner.secondItem = new ActionMenuItem(parentMenu, SWT.CASCADE, gridItemIndex);
				final Menu gridMenu = new Menu(owner.secondItem);
				owner.secondItem.setText(gridText);
				owner.secondItem.setMenu(gridMenu);

				// Third item
				final int treeItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.thirdItem);
				final String treeText = owner.thirdItem.getText();
				owner.thirdItem.dispose();
				owner.thirdItem = new ActionMenuItem(parentMenu, SWT.CASCADE, treeItemIndex);
				final Menu treeMenu = new Menu(owner.firstItem);
				owner.thirdItem.setText(treeText);
				owner.thirdItem.setMenu(treeMenu);

				
				// One entry per connection in each submenu
				for (final ConnectionHandle handle : handles)
				{
					// Each group gets one entry in all three submenus, each with its own listener
					// bound to that handle; these entries are not rebuilt while multiMode stays
					// true.
					selectionListener = new ConnectionItemSelectedListener(this, handle);
					final MenuItem fullHandleItem = new MenuItem(fullMenu, SWT.PUSH);
					fullHandleItem.setText(handle.getName());
					fullHandleItem.addSelectionListener(selectionListener);

					selectionListener = new ConnectionItemCopyListener(this, handle);
					final MenuItem gridHandleItem = new MenuItem(gridMenu, SWT.PUSH);
					gridHandleItem.setText(handle.getName());
					gridHandleItem.addSelectionListener(selectionListener);

					selectionListener = new ConnectionItemCopyAltListener(this, handle);
					final MenuItem treeHandleItem = new MenuItem(treeMenu, SWT.PUSH);
					treeHandleItem.setText(handle.getName());
					treeHandleItem.addSelectionListener(selectionListener);
				}
			}
			
			else if (owner.multiMode == null || (Boolean.TRUE.equals(owner.multiMode) && handles.size() <= 1))
			{
				// Reached on the first show with zero or one group, or when submenus exist and the
				// count has dropped to one or fewer; with multiMode already false nothing is
				// rebuilt.
				owner.multiMode = false;
				SelectionListener selectionListener;
				
				// First item
				final int fullItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.firstItem);
				final String fullText = owner.firstItem.getText();
				owner.firstItem.dispose();
				owner.firstItem = new ActionMenuItem(parentMenu, SWT.PUSH, fullItemIndex);
				owner.firstItem.setText(fullText);
				selectionListener = new FirstItemSelectedListener(this);
				owner.firstItem.addSelectionListener(selectionListener);

				// Second item
				final int gridItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.secondItem);
				final String gridText = owner.secondItem.getText();
				owner.secondItem.dispose();
				owner.secondItem = new ActionMenuItem(parentMenu, SWT.PUSH, gridItemIndex);
				owner.secondItem.setText(gridText);
				selectionListener = new SecondItemSelectedListener(this);
				owner.secondItem.addSelectionListener(selectionListener);

				// Third item
				final int treeItemIndex = Arrays.asList(parentMenu.getItems()).indexOf(owner.thirdItem);
				final String treeText = owner.thirdItem.getText();
				owner.thirdItem.dispose();
				owner.thirdItem = new ActionMenuItem(parentMenu, SWT.PUSH, treeItemIndex);
				owner.thirdItem.setText(treeText);
				selectionListener = new ThirdItemSelectedListener(this);
				owner.thirdItem.addSelectionListener(selectionListener);
			}
		}
		// The first item also needs the feature setting; all three need edit rights on the node.
		// Set after any rebuild, so replaced items get the current state.
		this.owner.firstItem.setEnabled(x && af2.canEdit && AppSettings.getInstance().isFeatureEnabled());
		this.owner.secondItem.setEnabled(x && af2.canEdit);
		this.owner.thirdItem.setEnabled(x && af2.canEdit);		
	}
}
