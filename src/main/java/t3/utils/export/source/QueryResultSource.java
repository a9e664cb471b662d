/*
 * Wraps a query result that has already been run: its query text, document list and cursor, as a
 * source that can be previewed but not saved. getSchema reads the document list alone, while
 * createPreviewSchema combines the list with the cursor. getPreviewSchema is overridden to return
 * getSchema, so it does not go through createPreviewSchema.
 */
package t3.utils.export.source;

import com.google.common.base.Strings;
import com.mongodb.Cursor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import t3.utils.data.reader.cursor.CursorSchemaSource;
import t3.utils.data.reader.cursor.DocumentListSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;

public class QueryResultSource extends NonSaveableSource {
    private String queryString;
    private List documents;
    private Cursor cursor;

    public QueryResultSource(String queryString, List documents, Cursor cursor) {
        this.queryString = queryString;
        this.documents = documents;
        this.cursor = cursor;
    }

    @Override
    public boolean isSingleSource() {
        return true;
    }

    @Override
    public boolean isAggregationQuery() {
        // True for any query text that is neither null nor empty, so "" gives false.
        return !Strings.isNullOrEmpty(queryString);
    }

    @Override
    public String getDisplayName() {
        // Flattens the query text to one line by removing newlines and runs of tabs.
        return getQueryString()
                .replace("\n", "")
                .replaceAll("(\t)+", "");
    }

    @Override
    public String getSourceString() {
        return "Query result";
    }

    @Override
    public String getTypeString() {
        return getSourceString();
    }

    @Override
    public String getDescription() {
        return "Result of the specified query";
    }

    @Override
    public Path getExportPath(String format) {
        // Fixed relative path that does not depend on the format.
        return Paths.get("query_result");
    }

    @Override
    public ResultCursor getPreviewSchema() {
        return getSchema();
    }

    @Override
    public ResultCursor createPreviewSchema() {
        return new CursorSchemaSource(documents, cursor);
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public ResultCursor getSchema() {
        return new DocumentListSchemaSource(documents);
    }
}
