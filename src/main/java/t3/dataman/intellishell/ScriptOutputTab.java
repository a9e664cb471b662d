package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.LiveCollectionView;
import t3.utils.collectionview.SearchHost;
import t3.utils.connman.Connection3;
import t3.utils.settings.ViewConfig;

/**
 * The result tab of a find statement run in IntelliShell: the query's documents, paged from the server.
 */
class ScriptOutputTab extends LiveCollectionView
{
	final IntelliShellComposite owner;

	ScriptOutputTab(IntelliShellComposite owner, Composite parent, SearchHost searchHost, Connection3 connection, ViewConfig viewType)
	{
		super(parent, searchHost, connection, viewType);
		this.owner = owner;
	}
}
