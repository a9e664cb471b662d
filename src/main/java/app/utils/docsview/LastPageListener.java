/*
 * Last-page button handler that clears the view's selection and then loads the final page through
 * loadLastPage.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LastPageListener extends SelectionAdapter {
	final LiveCollectionView view;

	LastPageListener(LiveCollectionView liveCollectionView) {
		this.view = liveCollectionView;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.view.clearSelection();
		this.view.loadLastPage();
	}
}
