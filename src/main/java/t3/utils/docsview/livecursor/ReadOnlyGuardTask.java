/*
 * Base for tasks tied to a view, such as DocumentInsertTask and DelegatingTask; its checkWritable
 * logs at debug level and throws ReadOnlyViewException whenever the view reports read-only.
 */
package t3.utils.docsview.livecursor;

import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.ActionTask;
import app.utils.docsview.ReadOnlyViewException;

abstract class ReadOnlyGuardTask extends ActionTask
{
	final ResultView view;

	ReadOnlyGuardTask(ResultView view)
	{
		this.view = view;
	}

	@Override
	protected void checkWritable() throws ReadOnlyViewException
	{
		if(view.isReadOnly())
		{
			Logger.debug("Operation blocked due to read-only status");
			throw new ReadOnlyViewException("View has been set to read-only");
		}
	}
}
