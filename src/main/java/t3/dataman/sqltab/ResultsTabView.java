package t3.dataman.sqltab;

import java.util.UUID;

import org.eclipse.swt.custom.CTabFolder;

import app.utils.docsview.LiveCollectionView;
import t3.utils.collectionview.SearchHost;
import t3.utils.connman.Connection3;
import t3.utils.settings.ViewConfig;

/**
 * The Result tab of the SQL tab: the documents of the last SQL query run, paged from the server,
 * in the tree view.
 */
class ResultsTabView extends LiveCollectionView {
	final SqlTab tab;
	final UUID sessionId;

	ResultsTabView(SqlTab tab, CTabFolder folder, SearchHost searchHost, Connection3 connection, UUID sessionId) {
		super(folder, searchHost, connection, ViewConfig.TREE_VIEW);
		this.tab = tab;
		this.sessionId = sessionId;
	}
}
