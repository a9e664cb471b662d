/*
 * Builds a TableView inside the host panel for a table spec. Its editor context comes from the
 * factory, or is a default when there is none. It gets settings that reach the host's style
 * through a method reference, fills its grid cell, takes the host's focus listener if one is set,
 * and the host is laid out again.
 */
package app.utils.docsview;

import app.utils.DocConverter;
import app.utils.UserSettings;
import t3.utils.docsview.editor.CellEditorContext;
import t3.utils.docsview.support.ViewFactory;
import t3.utils.docsview.tableview.TableSpec;
import t3.utils.docsview.tableview.TableView;
import t3.utils.widgets.GridDataBuilder;

/**
 * Creates the table view of a documents panel for its first table, with the panel's actions,
 * settings and listeners.
 */
public class TreeResizeListener {
	private final DocsPanel host;
	private final EditorActions actions;
	private final ViewFactory factory;

	public TreeResizeListener(DocsPanel host, EditorActions actions, DocConverter converter, ViewFactory factory,
			boolean allowColumnReorder) {
		this.host = host;
		this.actions = actions;
		this.factory = factory;
	}

	public TableView create(TableSpec spec) {
		// A null factory gives a plain editor context, so a factory is optional.
		CellEditorContext editor = factory == null ? new CellEditorContext() : factory.createEditorContext();
		TableView view = new TableView(host, spec, actions, new UserSettings(host::getStyleSettings), editor, true, false, true,
				() -> Boolean.FALSE);
		view.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// The listener is only set when the host has one.
		if (host.focusListener != null) {
			view.setFocusListener(host.focusListener);
		}
		// The host is laid out again so the new view gets its space at once.
		host.layout(true, true);
		return view;
	}
}
