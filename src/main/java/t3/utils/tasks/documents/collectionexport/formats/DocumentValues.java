package t3.utils.tasks.documents.collectionexport.formats;

import java.util.List;

import t3.utils.bson.DbObjectConverter;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;
import t3.utils.export.ExportFormat;

/**
 * What the flat formats (CSV, SQL) read from a document: the field at a dotted path, and values
 * that have no flat form as single-line JSON.
 */
final class DocumentValues {

    private DocumentValues() {
    }

    /**
     * The field at the dotted path (array elements by their index), or null when the document has
     * none there.
     */
    static DocumentField findField(ArrayField2 document, String path) {
        DocumentField current = document;
        for (String name : path.split("\\.")) {
            if (current instanceof ArrayField2) {
                current = ((ArrayField2) current).getField(name);
            } else if (current instanceof ArrayField) {
                List<DocumentField> elements = ((ArrayField) current).getElements();
                try {
                    int index = Integer.parseInt(name);
                    current = index >= 0 && index < elements.size() ? elements.get(index) : null;
                } catch (NumberFormatException e) {
                    current = null;
                }
            } else {
                return null;
            }
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * The value as mongoexport writes it: JSON on one line.
     */
    static String jsonText(Object value) {
        return new DbObjectConverter().forFormat(ExportFormat.JSON_MONGOEXPORT).export(value).text;
    }
}
