package t3.dataman.intellishell;

import com.mongodb.Cursor;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.utils.collectionview.SearchHost;
import t3.utils.docsview.livecursor.LiveCursorView;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewConfig;

/**
 * The result tab of an aggregate statement run in IntelliShell: the documents of its open cursor,
 * read forward page by page.
 */
class CursorOutputTab extends LiveCursorView
{
	final IntelliShellComposite owner;
	final CTabItem item;

	CursorOutputTab(IntelliShellComposite owner, Composite parent, Cursor cursor, AggregateQuery query, SearchHost searchHost,
		ViewConfig config, CTabItem item)
	{
		super(parent, query, cursor, searchHost, config);
		this.owner = owner;
		this.item = item;
	}
}
