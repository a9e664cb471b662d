package t3.utils.docsview.values;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.values.controls.ValueControl;
import t3.utils.document.FieldType;

/**
 * Makes the input control for a value of a given type.
 */
public class ValueControlFactory {

	public ValueControl createControl(FieldType type, Composite parent) {
		return new ValueControl(parent, type);
	}
}
