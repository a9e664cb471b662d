package t3.utils.document;

import java.util.List;

/**
 * An array field. Its elements are fields named by their index ("0", "1", ...) and are written
 * without a key.
 */
public class ArrayField extends ContainerField implements DocumentSource {

	public ArrayField(String name) {
		super(null, name, FieldType.ARRAY);
	}

	public List<DocumentField> getElements() {
		return children();
	}

	public void addElement(DocumentField element) {
		adopt(element);
		children().add(element);
	}

	public void replaceElement(DocumentField oldElement, DocumentField newElement) {
		replaceChild(oldElement, newElement);
	}

	public boolean isEmpty() {
		return children().isEmpty();
	}
}
