package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that holds other fields: an object (ArrayField2) or an array (ArrayField). Its value is
 * the live list of its children.
 */
public abstract class ContainerField extends DocumentField {

	protected ContainerField(DocumentField parent, String name, FieldType type) {
		super(parent, name, type, new ArrayList<DocumentField>());
	}

	/**
	 * Takes a list of fields as the new children, which then belong to this field.
	 */
	@Override
	public void setValue(Object value) {
		List<DocumentField> children = new ArrayList<>();
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				DocumentField child = (DocumentField) o;
				child.setParent(this);
				children.add(child);
			}
		}
		super.setValue(children);
	}

	@SuppressWarnings("unchecked")
	List<DocumentField> children() {
		return (List<DocumentField>) getValue();
	}

	@Override
	public List<DocumentField> getChildFields() {
		return children();
	}

	void adopt(DocumentField child) {
		child.setParent(this);
	}

	void replaceChild(DocumentField oldField, DocumentField newField) {
		int index = children().indexOf(oldField);
		adopt(newField);
		if (index < 0) {
			children().add(newField);
		} else {
			children().set(index, newField);
			oldField.setParent(null);
		}
	}
}
