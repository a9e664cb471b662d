package t3.utils.docsview.widgets.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.FieldType;

/**
 * An input for a value of one BSON type, as the value editors of the query builder show it.
 */
public abstract class EditorBase extends Composite {
	protected final FieldType type;
	private Object defaultValue;

	protected EditorBase(Composite parent, FieldType type) {
		super(parent, SWT.NONE);
		this.type = type;
		setLayout(new FillLayout());
	}

	public FieldType getType() {
		return type;
	}

	public abstract void setValue(Object value);

	/** The value of the input; the default value when the input holds none of the type. */
	public abstract Object getValue();

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	protected Object getDefaultValue() {
		return defaultValue;
	}
}
