/*
 * Asks the query handle for its size and stores it in slot 0 of a caller-owned array for a later
 * callback to read; the view argument is not stored.
 */
package t3.utils.docsview.livecursor;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.query.model.CollectionSource;

class SizeTask extends ActionTask
{
	final long[] sizes;
	final CollectionSource queryHandle;

	SizeTask(ResultView view, long[] sizes, CollectionSource queryHandle)
	{
		this.sizes = sizes;
		this.queryHandle = queryHandle;
	}

	@Override
	public void execute()
	{
		sizes[0] = queryHandle.getSize();
	}
}
