/*
 * Wraps either a custom CTabFolder or a native TabFolder behind one API, chosen once per instance:
 * CTabFolder when not on macOS and a custom theme is active. Every method branches on useCTabs and
 * forwards to whichever folder the constructor built, so only one of the two folder fields is ever
 * set. tabControls records tab contents in insertion order, which selectControl uses to turn a
 * control into a tab index.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.utils.Platform;
import t3.utils.gui.theming.ThemeSettings;

public class TabContainer {

	private TabFolder tabFolderSwt;
	private CTabFolder cTabFolder;
	private List<Control> tabControls = new ArrayList<Control>();
	/**
	 * Evaluated during field initialization, before the constructor body runs, so the theme in
	 * effect at construction fixes the folder type for the object's whole lifetime.
	 */
	private final boolean useCTabs = !Platform.isMac() && ThemeSettings.current.isCustomTheme();

	public TabContainer(Composite parent) {
		if (useCTabs) {
			cTabFolder = new CTabFolder(parent, SWT.BORDER);
		} else {
			tabFolderSwt = new TabFolder(parent, SWT.NONE);
		}
	}

	public void addTab(String label, String tooltip, Composite tabContent) {
		// Recorded before the tab is built, so list positions match tab indexes as long as tabs
		// are only added through this method.
		tabControls.add(tabContent);
		if (useCTabs) {
			CTabItem tab = new CTabItem(cTabFolder, SWT.NONE);
			tab.setText(label);
			if (tooltip != null)
				tab.setToolTipText(tooltip);
			tab.setControl(tabContent);
			// Only the first CTabItem added is selected here; later tabs leave the current
			// selection unchanged, and the native path sets no selection at all.
			if (tabControls.size() == 1)
				cTabFolder.setSelection(0);
		} else {
			TabItem tab = new TabItem(tabFolderSwt, SWT.NONE);
			tab.setText(label);
			if (tooltip != null)
				tab.setToolTipText(tooltip);
			tab.setControl(tabContent);
		}
	}

	public void addTab(String label, Composite tabContent) {
		addTab(label, null, tabContent);
	}

	public void setSelection(int index) {
		if (useCTabs)
			cTabFolder.setSelection(index);
		else
			tabFolderSwt.setSelection(index);
	}

	public void selectControl(Control control) {
		// indexOf returns -1 for a control never passed to addTab, and that -1 is handed on to
		// setSelection as it is.
		int index = tabControls.indexOf(control);
		if (useCTabs)
			cTabFolder.setSelection(index);
		else
			tabFolderSwt.setSelection(index);
	}

	public void select(Control control) {
		selectControl(control);
	}

	/**
	 * The CTabFolder path wraps the single selected item's control; the native path maps each
	 * selected TabItem, so its length follows the native selection and can be zero.
	 */
	public Control[] getSelectedControls() {
		if (useCTabs)
			return new Control[] { cTabFolder.getSelection().getControl() };
		else
			return Arrays.stream(tabFolderSwt.getSelection()).map(TabItem::getControl).toArray(Control[]::new);
	}

	public int getSelectionIndex() {
		if (useCTabs)
			return cTabFolder.getSelectionIndex();
		else
			return tabFolderSwt.getSelectionIndex();
	}

	public int getItemCount() {
		if (useCTabs)
			return cTabFolder.getItemCount();
		else
			return tabFolderSwt.getItemCount();
	}

	/**
	 * Returned as the Composite both folder types share, so callers can set layout data without
	 * knowing which folder is in use.
	 */
	public Composite getTabFolder() {
		return useCTabs ? cTabFolder : tabFolderSwt;
	}

	/**
	 * Listeners attach only to the folder in use; the other field is null.
	 */
	public void addSelectionListener(SelectionListener l) {
		if (useCTabs)
			cTabFolder.addSelectionListener(l);
		else
			tabFolderSwt.addSelectionListener(l);
	}

	public void addFocusListener(FocusListener l) {
		if (useCTabs)
			cTabFolder.addFocusListener(l);
		else
			tabFolderSwt.addFocusListener(l);
	}

	public void traverse(int event) {
		if (useCTabs)
			cTabFolder.traverse(event);
		else
			tabFolderSwt.traverse(event);
	}
}
