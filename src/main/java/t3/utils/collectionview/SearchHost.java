/*
 * Contract a host fulfils for the collection view's search code. It gives access to the connection
 * manager, connection registry, host settings, server info, documents panel and view editor. It
 * also binds a fetch job, refreshes documents, attaches to a shell and loads a document by id,
 * which can fail with JsonParseException.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

import app.utils.ServerInfo;
import t3.utils.common.HostSettings;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import app.utils.docsview.DocumentsPanel;
import app.utils.docsview.FetchJob;
import t3.utils.docsview.edit.ViewEditor;
import t3.utils.document.Document2;
import t3.utils.json.JsonParseException;

public interface SearchHost {

    void bindView(FetchJob job);

    void refreshDocuments();

    ConnectionManager2 getConnection();

    ConnectionRegistry getConnectionMonitor();

    void attachToShell(Shell shell);

    DocumentsPanel getDocumentsPanel();

    HostSettings getSettings();

    Document2 loadDocument(String documentId) throws JsonParseException;

    ServerInfo getServerInfo();

    ViewEditor getViewEditor();

}
