package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.StaticDocumentsView;
import t3.utils.collectionview.SearchHost;
import t3.utils.settings.ViewConfig;

/**
 * The result tab of an IntelliShell statement whose value is a document.
 */
class DocumentsOutputTab extends StaticDocumentsView
{
	final IntelliShellComposite owner;

	DocumentsOutputTab(IntelliShellComposite owner, Composite parent, SearchHost searchHost, ViewConfig settings)
	{
		super(parent, searchHost, settings);
		this.owner = owner;
	}
}
