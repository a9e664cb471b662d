/*
 * Shows an array result in a StaticArrayView. The view is built with the given parent, search host
 * and view settings plus a new AuthContext, and it keeps the shell tab and the converter it came
 * with.
 */
package t3.dataman.intellishell;

import org.eclipse.swt.widgets.Composite;

import app.utils.AuthContext;
import app.utils.docsview.StaticArrayView;
import t3.utils.bson.DbObjectConverter;
import t3.utils.collectionview.SearchHost;
import t3.utils.settings.ViewConfig;

/**
 * The result tab of an IntelliShell statement whose value is an array.
 */
class ArrayOutputTab extends StaticArrayView
{
	final IntelliShellComposite owner;
	final DbObjectConverter converter;

	ArrayOutputTab(IntelliShellComposite owner, Composite parent, SearchHost searchHost, ViewConfig settings, DbObjectConverter converter)
	{
		super(parent, searchHost, settings, new AuthContext());
		this.owner = owner;
		this.converter = converter;
	}
}
