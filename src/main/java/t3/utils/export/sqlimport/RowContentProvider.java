/*
 * Supplies the table viewer with the rows of a FieldMappingModel input. Any other input, including
 * null, logs an error and yields an empty table instead of throwing.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

public class RowContentProvider implements IStructuredContentProvider {
	
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof FieldMappingModel) {
			return ((FieldMappingModel)inputElement).getRows().toArray();
		}
		else {
			Logger.error("Expected input of type " + FieldMappingModel.class.getCanonicalName());
			return new Object[0];
		}
	}
}
