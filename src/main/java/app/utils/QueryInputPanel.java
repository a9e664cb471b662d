/*
 * Builds a read-only display of a collection query in a four-column grid. The Query label is
 * followed by a composite spanning the other three columns, holding the query text and a button
 * that opens the multi-line viewer. In extended mode, Projection, Sort, Skip and Limit label and
 * field pairs follow, two pairs to a row. setQueryModel and setValues fill the fields, writing the
 * extra ones only in extended mode because they are created only then.
 */
package app.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.query.model.CollectionQuery;
import t3.utils.gui.ImageLoader;

public class QueryInputPanel {

	/**
	 * Fixed at construction; it decides whether the four extra fields exist at all.
	 */
	private boolean extended;
	/**
	 * Package-visible so MultiLineQueryOpener can read the current query text.
	 */
	Text queryField;
	private Text projectionField;
	private Text sortField;
	private Text skipField;
	private Text limitField;

	public QueryInputPanel(Composite parent) {
		// Defaults to the extended layout.
		this(parent, true);
	}

	public QueryInputPanel(Composite parent, boolean extendedMode) {
		this.extended = extendedMode;
		createContents(parent);
	}

	private void createContents(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.swtDefaults().numColumns(4).create());
		composite.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
		Label label = new Label(composite, SWT.NONE);
		label.setText("Query");
		Composite tmp = new Composite(composite, SWT.NONE);
		tmp.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).numColumns(2).equalWidth(false).create());
		// Spanning three columns lets the query field and its button fill the rest of the first
		// row.
		tmp.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).span(3, 1).create());
		queryField = new Text(tmp, SWT.BORDER | SWT.READ_ONLY);
		queryField.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
		ToolBar tb = new ToolBar(tmp, SWT.NONE);
		tb.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(false, false).create());
		ToolItem ti = new ToolItem(tb, SWT.NONE);
		ti.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page-edit.png"));
		ti.setToolTipText("Open multi-line query viewer");
		// The opener gets the outer parent, whose shell will host the dialog.
		ti.addSelectionListener(new MultiLineQueryOpener(this, parent));
		if(extended) {
			label = new Label(composite, SWT.NONE);
			label.setText("Projection");
			projectionField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			projectionField.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
			label = new Label(composite, SWT.NONE);
			label.setText("Sort");
			sortField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			sortField.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
			label = new Label(composite, SWT.NONE);
			label.setText("Skip");
			label.setToolTipText("Skip this number of documents");
			skipField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			skipField.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
			label = new Label(composite, SWT.NONE);
			label.setText("Limit");
			label.setToolTipText("Number of documents to display");
			limitField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			limitField.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
		}
	}

	public void setQueryModel(CollectionQuery model) {
		// These defaults remain when the model is null, and each null part of a non-null model
		// also becomes {}.
		String queryText = "{}", projectionText = "{}", sortText = "{}";
		int skip = 0, limit = 0;
		if(model != null) {
			// Each part is shown as its own toJson output.
			queryText = model.getQuery() == null ? "{}" : model.getQuery().toJson();
			projectionText = model.getProjection() == null ? "{}" : model.getProjection().toJson();
			sortText = model.getSort() == null ? "{}" : model.getSort().toJson();
			skip = model.getSkip();
			limit = model.getLimit();
		}
		queryField.setText(queryText);
		if(extended) {
			projectionField.setText(projectionText);
			sortField.setText(sortText);
			skipField.setText(String.valueOf(skip));
			limitField.setText(String.valueOf(limit));
		}
	}

	/**
	 * The texts are written as given; the query must not be null, because SWT Text rejects null
	 * text. In the non-extended mode the other arguments are ignored.
	 */
	public void setValues(String query, String projection, String sortSpec, int skipCount, int limitCount) {
		queryField.setText(query);
		if(extended) {
			projectionField.setText(projection);
			sortField.setText(sortSpec);
			skipField.setText(String.valueOf(skipCount));
			limitField.setText(String.valueOf(limitCount));
		}
	}
}
