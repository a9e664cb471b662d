/*
 * Exports a fixed list of documents held in memory, reading them through a
 * DocumentListSchemaSource for both preview and schema.
 */
package t3.utils.export.source;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import t3.utils.data.reader.cursor.DocumentListSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;

public class SelectedDocumentsSource extends NonSaveableSource {

    /**
     * Kept as passed, so later changes to the caller's list change what is exported.
     */
    private List documents;

    public SelectedDocumentsSource(List documents) {
        this.documents = documents;
    }

    public List getDocuments() {
        return documents;
    }

    @Override
    public String getDisplayName() {
        // Example: 1 gives "1 document"; 0 or 2 give "0 documents" or "2 documents".
        return documents.size() + (documents.size() == 1 ? " document" : " documents");
    }

    @Override
    public String getSourceString() {
        return getDisplayName();
    }

    @Override
    public String getTypeString() {
        return "Selected documents";
    }

    @Override
    public String getDescription() {
        return "Static group of documents";
    }

    @Override
    public Path getExportPath(String template) {
        // The template is ignored; every such export goes to "selected_documents".
        return Paths.get("selected_documents");
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    @Override
    public ResultCursor createPreviewSchema() {
        return new DocumentListSchemaSource(documents);
    }
    @Override
    public ResultCursor getSchema() {
        return createPreviewSchema();
    }
}
