package t3.utils.json.formatting;

/**
 * The same layout as t3.utils.json.format.JsonFormatter, under the name the live collection view
 * imports.
 */
public class JsonFormatter extends t3.utils.json.format.JsonFormatter {

	public JsonFormatter(int indent) {
		super(indent);
	}
}
