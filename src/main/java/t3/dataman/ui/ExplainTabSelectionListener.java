/*
 * Runs explainQuery when the Explain tab becomes the selected tab, unless explainPending shows
 * that showExplain already started one; refreshExplain clears that flag.
 */
package t3.dataman.ui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainTabSelectionListener extends SelectionAdapter {
	final CTabFolder folder;
	final AbstractQueryTab tab;

	ExplainTabSelectionListener(AbstractQueryTab tab, CTabFolder folder) {
		this.tab = tab;
		this.folder = folder;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (folder.getSelection() != null && folder.getSelection().getControl() == tab.explainView && !tab.explainPending) {
			tab.explainQuery();
		}
	}
}
