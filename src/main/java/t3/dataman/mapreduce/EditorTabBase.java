package t3.dataman.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * A page of a tab folder that owns its tab item: the page is created together with the item and
 * closed together with it.
 */
public abstract class EditorTabBase extends BaseComposite {
    protected final CTabItem tabItem;

    public EditorTabBase(CTabFolder folder) {
        super(folder, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().margins(5, 5).create());
        tabItem = TabFolderUtils.createTabItem(folder, SWT.NONE);
        tabItem.setControl(this);
    }

    /** The text of the tab item. */
    public abstract String getTabLabel();

    /** Brings the tab item up to date with the page. */
    public void refreshView() {
        if (!tabItem.isDisposed()) {
            tabItem.setText(getTabLabel());
        }
    }

    /** Called when the page is shown; refreshAll asks for every control to be updated. */
    public void refreshEditor(boolean refreshAll) {
        refreshView();
    }

    /** Shows this page in its folder; force also gives it the keyboard focus. */
    public void setActive(boolean force) {
        tabItem.getParent().setSelection(tabItem);
        if (force) {
            setFocus();
        }
    }

    /** Removes the page and its tab item. */
    public void close() {
        if (!tabItem.isDisposed()) {
            tabItem.dispose();
        }
        if (!isDisposed()) {
            dispose();
        }
    }
}
