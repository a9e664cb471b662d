package t3.utils.table;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.Document2;

/**
 * A column showing the text of the row's value under the column's name (a document's field, a
 * map's entry).
 */
public class TextDataColumn extends DataColumn {

	public TextDataColumn(String name) {
		super(name);
		setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object value;
				if (element instanceof Document2) {
					value = ((Document2) element).getFieldValue(name);
				} else if (element instanceof Map) {
					value = ((Map<?, ?>) element).get(name);
				} else {
					value = element;
				}
				return value == null ? "" : String.valueOf(value);
			}
		});
	}
}
