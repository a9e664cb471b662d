package t3.utils.syntax.editor;

import t3.utils.syntax.CodeReflow;

/**
 * Lays a query's JSON text out for display: one field per line, nested parts indented.
 */
public class QueryFormatter {

	/** The formatted query; null gives an empty text. */
	public String format(String queryText) {
		if (queryText == null || queryText.trim().isEmpty()) {
			return "";
		}
		return CodeReflow.format(queryText, "    ");
	}
}
