package t3.utils.gui.collectionview;

import org.eclipse.swt.widgets.Composite;

/**
 * Binds a tab identifier to its page; pageComposite is set when the page's control is created.
 */
class PageEntry {

    final PreferenceTab tab;
    final PreferencePage page;
    Composite pageComposite;

    public PageEntry(final PreferenceTab tab, final PreferencePage page) {
        this.pageComposite = null;
        this.tab = tab;
        this.page = page;
    }
}
