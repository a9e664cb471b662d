/*
 * Receives a query task's outcome and applies it to the editor's view on the UI thread through
 * TabFolderUtils.asyncExec. On success it turns each collected document into text with a
 * DbObjectConverter formatter and shows the list. On an empty result it clears the view, and on
 * error it shows the error message. Each callback first turns off the loading state, and skips the
 * update if the view was disposed before the queued block ran.
 */
package t3.dataman.migration;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.bson.DbObjectConverter;
import t3.utils.collectionexport.DocumentCollector;
import t3.utils.bson.query.task.QueryListener;
import t3.utils.bson.query.task.QueryTask;
import t3.utils.widgets.TabFolderUtils;

class DocumentsListener implements QueryListener {
    final DocumentCollector documentSource;
    final MigrationEditor editor;
    
    DocumentsListener(MigrationEditor editor, DocumentCollector documentSource) {
        this.editor = editor;
        this.documentSource = documentSource;
	}
    
    @Override
    public void onSuccess(QueryTask event) {
        TabFolderUtils.asyncExec(() -> {
            DbObjectConverter converter = new DbObjectConverter();
            // Formatting runs inside the queued block and before the disposed check, so documents
            // are converted even if the tab has closed.
            List<String> items = documentSource.getDocuments().stream().map(doc -> converter.getFormatter().format(doc).text).collect(Collectors.toList());
            // check if tab is still open
            if (!TabFolderUtils.isDisposed(editor.view)) {
                editor.view.setLoading(false);
                editor.view.setItems(items);
            }
        });
    }
    
    @Override
    public void onEmpty(QueryTask event) {
        TabFolderUtils.asyncExec(() -> {
            // check if tab is still open
            if (!TabFolderUtils.isDisposed(editor.view)) {
                editor.view.setLoading(false);
                editor.view.clear();
            }
        });
    }
    
    @Override
    public void onError(QueryTask event, Throwable error) {
        TabFolderUtils.asyncExec(() -> {
            // check if tab is still open
            if (!TabFolderUtils.isDisposed(editor.view)) {
                editor.view.setLoading(false);
                editor.view.setErrorMessage(error.getMessage());
            }
        });
    }
}
