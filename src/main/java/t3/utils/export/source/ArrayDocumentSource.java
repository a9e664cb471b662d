/*
 * Exports a single in-memory array field as a one-document result: the array is wrapped in an
 * ArrayFieldDocument and read through a DocumentListSchemaSource for both preview and schema.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import app.utils.StringUtils3;
import t3.utils.data.reader.cursor.DocumentListSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;

public class ArrayDocumentSource extends NonSaveableSource {

    private t3.utils.document.ArrayField document;

    public ArrayDocumentSource(t3.utils.document.ArrayField document) {
        this.document = document;
    }

    public t3.utils.document.ArrayField getDocument() {
        return document;
    }

    @Override
    public String getDisplayName() {
        // Unlike getSourceString, which always says "elements", this passes the noun through
        // pluralize with the element count.
        int size = document.getElements().size();
        return "[" + size + StringUtils3.pluralize(" element", size) + "]";
    }

    @Override
    public String getSourceString() {
        return "Array - " + document.getElements().size() + " elements";
    }

    @Override
    public String getTypeString() {
        return "Query Result - Array";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Path getExportPath(String template) {
        // Fixed relative path; the template argument is ignored, so every array export writes to
        // the same "array" location.
        return Paths.get("array");
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    @Override
    public ResultCursor createPreviewSchema() {
        return new DocumentListSchemaSource(Collections.singletonList(new t3.utils.document.ArrayFieldDocument(document)));
    }

    @Override
    public ResultCursor getSchema() {
        return createPreviewSchema();
    }

}
