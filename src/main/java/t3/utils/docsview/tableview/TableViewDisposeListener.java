package t3.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Frees the fonts of a table view when it is disposed.
 */
class TableViewDisposeListener implements DisposeListener {
	final TableView view;

	TableViewDisposeListener(TableView view) {
		this.view = view;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		view.disposeFonts();
	}
}
