/*
 * Prepares the Edit menu each time it opens and restores it when it closes. While the data window
 * has focus it disables the menu items, passing the toggle item along. Otherwise it enables
 * everything, then relabels or disables the copy, field-copy, document-copy and paste items
 * according to the current query or object tab and its context menu's selection.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.ui.tabs.ObjectTab;
import t3.dataman.ui.toolbar.ToolbarHandler;
import app.utils.docsview.ContextMenu;
import t3.utils.gui.ActionMenuItem;

class EditMenuShownListener extends MenuAdapter
{
	EditMenuShownListener(
		DataManagerMenu owner,
		org.eclipse.swt.widgets.Menu menu1,
		ActionMenuItem toggleItem,
		MenuItem copyItem,
		MenuItem copyFieldNameItem,
		MenuItem copyFieldItem,
		MenuItem copyFieldValueItem,
		MenuItem copyDocumentItem,
		MenuItem pasteItem
	)
	{
		this.owner = owner;
		this.menu = menu1;
		this.toggleItem = toggleItem;
		this.copyItem = copyItem;
		this.copyFieldNameItem = copyFieldNameItem;
		this.copyFieldItem = copyFieldItem;
		this.copyFieldValueItem = copyFieldValueItem;
		this.copyDocumentItem = copyDocumentItem;
		this.pasteItem = pasteItem;
	}


	@Override
	public void menuShown(final MenuEvent e)
	{
		if (this.owner.appWindow.getDataManagerWindow().hasFocus())
		{
			DataManagerMenu.setMenuItemsEnabled(this.menu, false, this.toggleItem);
		}
		else
		{
			// Everything is enabled first, so each branch below only has to disable or relabel.
			DataManagerMenu.setMenuItemsEnabled(this.menu, true);

			AbstractQueryTab queryTab = this.owner.appWindow.getQueryTab(this.owner.control);
			ObjectTab objectTab = this.owner.appWindow.getObjectTab(this.owner.control);
			ContextMenu context = null;
			// The context comes from the query tab when there is one, else from the object tab; it
			// is null only when neither exists, a case each chain below tests first.
			if (queryTab != null) context = queryTab.getContextMenu();
			else if (objectTab != null) context = objectTab.getContextMenu(); 

			final ToolbarHandler toolbar = this.owner.appWindow.getToolbarHandler(this.owner.control);

			// Accelerators are set on every show. MOD1 is Ctrl on Windows and Linux and Command on
			// macOS, and '&' in a label marks its mnemonic letter.
			this.copyItem.setAccelerator(SWT.MOD1 + 'C');
			// With no tab, copy falls back to the toolbar if one exists; query text focus gives
			// plain Copy; otherwise the label follows the selection. Example: an object tab with a
			// value selected shows Copy Value As Text.
			if (queryTab == null && objectTab == null)
			{
				if (toolbar != null)
				{
					this.copyItem.setText("&Copy");
				}
				else
				{
					this.copyItem.setEnabled(false);
				}
			}
			else if (queryTab != null && queryTab.hasTextFocus())
			{
				this.copyItem.setText("&Copy");
			}
			else if (context.isValueSelected())
			{
				this.copyItem.setText("&Copy Value As Text");
			}
			else if (context.areItemsSelected())
			{
				this.copyItem.setText("&Copy Selected Items");
			}
			else
			{
				this.copyItem.setEnabled(false);
			}

			this.copyFieldNameItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'C');
			this.copyFieldItem.setAccelerator(SWT.MOD1 + SWT.ALT + 'C');
			this.copyFieldValueItem.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');

			// Field copies stay enabled only when a tab has a value selected and query text does
			// not have focus.
			if (queryTab == null && objectTab == null)
			{
				this.copyFieldItem.setEnabled(false);
				this.copyFieldNameItem.setEnabled(false);
				this.copyFieldValueItem.setEnabled(false);
			}
			else if (queryTab != null && queryTab.hasTextFocus())
			{
				// While query text has focus the field copies do not apply, so all three are
				// disabled even though the label is reset.
				this.copyFieldItem.setText("Copy &Field");
				this.copyFieldItem.setEnabled(false);
				this.copyFieldNameItem.setEnabled(false);
				this.copyFieldValueItem.setEnabled(false);
			}
			else if (context.isValueSelected())
			{
				this.copyFieldItem.setText("Copy &Field");
			}
			else
			{
				this.copyFieldItem.setEnabled(false);
				this.copyFieldNameItem.setEnabled(false);
				this.copyFieldValueItem.setEnabled(false);
			}

			this.copyDocumentItem.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
			// Document copy needs a tab plus one or more selected documents; the label tells one
			// from several.
			if (queryTab == null && objectTab == null)
			{
				this.copyDocumentItem.setEnabled(false);
			}
			else if (context.isDocumentSelected())
			{
				this.copyDocumentItem.setText("Copy &Document");
			}
			else if (context.areDocumentsSelected())
			{
				this.copyDocumentItem.setText("Copy Selected &Documents");
			}
			else
			{
				this.copyDocumentItem.setEnabled(false);
			}

			this.pasteItem.setAccelerator(SWT.MOD1 + 'V');
			// Paste is enabled only for a query tab, matching PasteActionListener.
			this.pasteItem.setEnabled(queryTab != null);
		}
	}


	@Override
	public void menuHidden(final MenuEvent e)
	{
		// Undoes the per-show changes through DataManagerMenu.resetMenuItems, again passing the
		// toggle item.
		DataManagerMenu.resetMenuItems(this.menu, this.toggleItem);
	}


	/**
	 * Widgets supplied by the menu builder; this listener only relabels, enables and sets
	 * accelerators on them, and never disposes them.
	 */
	private final DataManagerMenu owner;
	private final Menu menu;
	private final ActionMenuItem toggleItem;
	private final MenuItem copyItem;
	private final MenuItem copyFieldNameItem;
	private final MenuItem copyFieldItem;
	private final MenuItem copyFieldValueItem;
	private final MenuItem copyDocumentItem;
	private final MenuItem pasteItem;
}
