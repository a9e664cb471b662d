/*
 * State type for a LiveCursorView; it keeps the view and reports its type as the fixed name
 * LiveCursorView.
 */
package t3.utils.docsview.livecursor;

import t3.utils.state.SimpleState;

class LiveCursorViewType extends SimpleState
{
	final LiveCursorView view;

	LiveCursorViewType(LiveCursorView view)
	{
		this.view = view;
	}

	@Override
	public String getType()
	{
		return "LiveCursorView";
	}
}
