/*
 * UI-side completion of a value edit. Nothing happens if the panel is disposed. If the write
 * failed, it shows the error, puts the given value back into the field and refreshes it; on
 * success it hands the field to the panel when the panel is a DocumentReceiver. In both cases the
 * view is then updated.
 */
package t3.utils.docsview.livecursor;

import t3.utils.bson.tasks.CallbackTask;
import app.utils.docsview.DocumentPanel;
import t3.utils.document.DocumentField;
import t3.utils.editing.DocumentReceiver;

class SetValueTask extends CallbackTask
{
	final DocumentPanel resultPanel;
	final DocumentField document;
	final Object value;

	SetValueTask(ResultView view, DocumentPanel resultPanel, DocumentField document, Object value)
	{
		this.resultPanel = resultPanel;
		this.document = document;
		this.value = value;
	}

	@Override
	public void run()
	{
		if(resultPanel.isDisposed())
			return;
		if(hasError())
		{
			resultPanel.showError("Failed to set value", null, getException());
			document.setValue(value);//reverts the value
			resultPanel.refreshDocument(document);
		}
		else
		{
			if(resultPanel instanceof DocumentReceiver)
				((DocumentReceiver)resultPanel).receive(document);
		}
		resultPanel.updateView();
	}
}
