package t3.utils.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The text, image and tooltip of a column's cells.
 */
public class ColumnLabelProvider2 extends ColumnLabelProvider {
}
