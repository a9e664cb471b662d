package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

import app.utils.DocConverter;
import app.utils.ServerInfo;
import app.utils.docsview.DocumentsPanel;
import app.utils.docsview.FetchJob;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson2.JsonParser2;
import t3.utils.common.HostSettings;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.docsview.edit.ViewEditor;
import t3.utils.document.Document2;
import t3.utils.json.JsonParseException;

/**
 * What the application gives its collection and documents views: the connections, the settings,
 * the converters that show documents as text, and parsing of documents the user writes.
 */
public class ViewServices implements SearchHost {
	private final DocConverter documentFormatter = new DbObjectConverter();
	private final ViewEditor viewEditor = new ViewEditor();
	private DocumentsPanel documentsPanel;

	/** The converter the JSON views show documents with. */
	public DocConverter getDocumentFormatter() {
		return documentFormatter;
	}

	/** Views start their jobs themselves; the host only hears of them. */
	@Override
	public void bindView(FetchJob job) {
	}

	/** Views read their documents again themselves when asked to refresh. */
	@Override
	public void refreshDocuments() {
	}

	@Override
	public ConnectionManager2 getConnection() {
		return ConnectionManager2.getInstance();
	}

	@Override
	public ConnectionRegistry getConnectionMonitor() {
		return ConnectionRegistry.getInstance();
	}

	/** The views of this host live in the main window, whatever shell they are shown in. */
	@Override
	public void attachToShell(Shell shell) {
	}

	@Override
	public DocumentsPanel getDocumentsPanel() {
		return documentsPanel;
	}

	/** Where views open documents in a view of their own. */
	public void setDocumentsPanel(DocumentsPanel documentsPanel) {
		this.documentsPanel = documentsPanel;
	}

	@Override
	public HostSettings getSettings() {
		return new HostSettings();
	}

	/** The document the JSON text (mongo shell or extended JSON) gives. */
	@Override
	public Document2 loadDocument(String json) throws JsonParseException {
		return DbObjectConverter.fromBson(new JsonParser2().parse(json), "");
	}

	@Override
	public ServerInfo getServerInfo() {
		return new ServerInfo("", null);
	}

	@Override
	public ViewEditor getViewEditor() {
		return viewEditor;
	}

	private final t3.utils.storedfunc.FunctionRepositoryApi functionRepository = new t3.utils.storedfunc.FunctionRepository();

	/** Reads and writes the stored JavaScript functions of the databases. */
	public t3.utils.storedfunc.FunctionRepositoryApi getFunctionRepository() {
		return functionRepository;
	}

	/** Runs the map-reduce jobs and previews of a map-reduce tab. */
	public t3.utils.mapreduce.MapReduceRunner getMapReduceRunner() {
		return new t3.utils.mapreduce.MapReduceRunner();
	}
}
