package t3.dataman.ui.codegen;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.querycode.QueryCodePanel;
import t3.utils.query.model.AggregateQuery;

/**
 * The Query Code tab of the aggregation editor: the pipeline being edited shown as code.
 */
public class QueryCodeEditor extends QueryCodePanel {
	public QueryCodeEditor(Composite parent, int style) {
		super(parent, style);
	}

	/** Builds the language bar and the code editor. */
	public void initEditor() {
		createContents();
	}

	/**
	 * The pipeline to show; modified when it differs from the one last run.
	 */
	public void setQuery(AggregateQuery query, boolean modified) {
		setQuery(query);
		setModified(modified);
	}
}
