/*
 * Connects the document loader to the SQL import preview. When a load finishes, each collected
 * document is converted to indented text and shown on the UI thread. When the loader is cleared,
 * the panel is emptied. On an error, cancellation and interruption are ignored. Per-field
 * conversion errors are recorded in the dialog's fieldErrors map, and any other failure is shown
 * as a message. After any error that is not ignored, the loading state ends and the field table is
 * refreshed, so FieldColorLabelProvider can highlight the failing fields.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.Consumers;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.loader.events.DocumentLoader;
import t3.utils.bson.loader.events.LoaderListener;
import t3.utils.collectionexport.DocumentCollector;
import t3.utils.document.FieldConversionException;
import t3.utils.widgets.TabFolderUtils;

class PreviewLoadListener implements LoaderListener {

	final DocumentCollector sourceData;
	final SqlImportTab dialog;
	
	PreviewLoadListener(final SqlImportTab dlg, final DocumentCollector src) {
		dialog = dlg;
		sourceData = src;
	}
	
	@Override
	public void onLoaded(final DocumentLoader sender) {
		// Clearing before the new results are shown removes the error highlights left over from an
		// earlier failed load.
		dialog.fieldErrors.clear();

		// The document list is read on the loader's thread, but the text conversion runs later
		// inside the UI task.
		List documents = sourceData.getDocuments();
		
		TabFolderUtils.runAsync(dialog, () -> {
			// The tab can be closed between the load and the UI task, so the panel is checked for
			// disposal first.
			if (!TabFolderUtils.isDisposed(dialog.previewPanel)) {
				dialog.previewPanel.setLoading(false);
				dialog.previewPanel.showDocuments((List) documents.stream().map(d -> {
					return new DbObjectConverter().withIndentation().convert(d).text;
				}).collect(Collectors.toList()));
			}
			dialog.fieldViewer.refresh();
		});
	}

	@Override
	public void onCleared(final DocumentLoader sender) {
		// Unlike the other callbacks, this one works on the widgets directly without runAsync, so
		// SWT requires that it be called on the UI thread.
		if (!TabFolderUtils.isDisposed(dialog.previewPanel)) {
			dialog.previewPanel.setLoading(false);
			dialog.previewPanel.clear();
		}
		dialog.fieldErrors.clear();
	}

	@Override
	public void onError(final DocumentLoader sender, Throwable t) {
		// The real failure is usually wrapped by the future, so one layer is removed before its
		// cause is examined.
		if (t instanceof CompletionException || t instanceof ExecutionException) {
			t = t.getCause();
		}
		
		// A cancelled or interrupted load is not an error, so it changes nothing in the panel, the
		// field errors or the loading state.
		if (Consumers.findCause(t, CancellationException.class) != null ||
				Consumers.findCause(t, InterruptedException.class) != null) {
			return;
		}

		// Conversion failures go to the field table through fieldErrors instead of the preview
		// panel, so each bad field can be marked on its own row.
		if (Consumers.findCause(t, FieldConversionException.class) != null) {
			FieldConversionException qe = (FieldConversionException) Consumers.findCause(t, FieldConversionException.class); 
			dialog.fieldErrors.putAll(qe.getFieldErrors());
		}
		else {
			final Throwable finalT = t;			
			Logger.debug(finalT, "create JSON preview");
			TabFolderUtils.runAsync(dialog, (Runnable) () -> {
				if (!TabFolderUtils.isDisposed(dialog.previewPanel)) {
					dialog.previewPanel.setErrorMessage(finalT.getMessage());
				}
			});
		}
		
		// This runs after both kinds of error, so the loading indicator always stops and the table
		// shows the current contents of fieldErrors.
		TabFolderUtils.runAsync(dialog, () -> {
			if (!TabFolderUtils.isDisposed(dialog.previewPanel)) {
				dialog.previewPanel.setLoading(false);
			}
			dialog.fieldViewer.refresh();
		});		
	}
};
