package t3.utils.document;

import java.util.List;

/**
 * Puts a row's fields together into a document. With sub-documents allowed, a dotted name such as
 * "address.city" becomes the field "city" of the object "address".
 */
public class DocumentBuilder {
	private final DocumentContext context;

	public DocumentBuilder(DocumentContext context) {
		this.context = context;
	}

	public Document2 build(List<DocumentField> fields) {
		Document2 document = new Document2();
		for (DocumentField field : fields) {
			String name = field.getName();
			if (!context.isAllowSubDocuments() || name == null || name.indexOf('.') < 0) {
				document.addField(field);
				continue;
			}
			String[] parts = name.split("\\.");
			ArrayField2 parent = document;
			for (int i = 0; i < parts.length - 1; i++) {
				DocumentField next = parent.getField(parts[i]);
				if (!(next instanceof ArrayField2)) {
					parent.removeFieldByName(parts[i]);
					next = new ArrayField2(parts[i]);
					parent.addField(next);
				}
				parent = (ArrayField2) next;
			}
			field.setName(parts[parts.length - 1]);
			parent.addField(field);
		}
		return document;
	}
}
