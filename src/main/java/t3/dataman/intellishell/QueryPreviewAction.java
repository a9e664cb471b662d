package t3.dataman.intellishell;

import java.util.List;

import t3.dataman.history.HistoryItem;
import t3.utils.collectionview.AbstractQueryListView;
import t3.utils.collectionview.QueryViewListener;

/**
 * The content of the IntelliShell history search: the scripts run before that contain the search
 * text, newest first; the one chosen is inserted into the editor at the caret.
 */
class QueryPreviewAction extends AbstractQueryListView implements QueryViewListener
{
	final IntelliShellComposite owner;

	QueryPreviewAction(IntelliShellComposite owner, String query)
	{
		this.owner = owner;
		setQueryString(query);
		addListener(this);
	}

	@Override
	public String getDialogTitle()
	{
		return "Search Query History:";
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public String getItemText(Object item)
	{
		String text = item.toString();
		int lineEnd = text.indexOf('\n');
		return lineEnd > 0 ? text.substring(0, lineEnd) : text;
	}

	@Override
	public String getDetailText(Object item)
	{
		return item.toString();
	}

	@Override
	public void onQueryChanged()
	{
		List found = QueryHistory.getInstance().search(getQueryString() == null ? "" : getQueryString());
		showResults(found);
	}

	@Override
	public void onItemChosen(Object item)
	{
		owner.getDisplay().asyncExec(() -> {
			if (!owner.isDisposed())
				owner.getEditorTextWidget().insert(((HistoryItem) item).toString());
		});
	}
}
