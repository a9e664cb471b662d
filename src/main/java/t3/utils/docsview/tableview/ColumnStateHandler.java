package t3.utils.docsview.tableview;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import app.utils.docsview.DocsTableViewState;

/**
 * A column the user widens out of its collapsed strip counts as expanded again.
 */
class ColumnStateHandler extends ControlAdapter {
	final TableView view;
	final DocsTableViewState state;
	final ColumnKey key;

	ColumnStateHandler(TableView view, DocsTableViewState state, ColumnKey key) {
		this.view = view;
		this.state = state;
		this.key = key;
	}

	@Override
	public void controlResized(ControlEvent e) {
		int width = ((org.eclipse.swt.widgets.TableColumn) e.widget).getWidth();
		if (state.isCollapsed(key) && width > state.collapsedWidth * 2) {
			state.expand(key);
		}
	}
}
