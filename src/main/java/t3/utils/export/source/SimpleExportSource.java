/*
 * Holds only a source string and a type string, as rebuilt by NonSaveableSource.fromMap. Every
 * other query returns null or false: there is no preview, display name, description, export path
 * or schema, and isExportable stays false from the base class.
 */
package t3.utils.export.source;

import java.nio.file.Path;

import t3.utils.data.reader.cursor.ResultCursor;

public class SimpleExportSource extends NonSaveableSource {
    private String sourceString;
    private String typeString;

    /**
     * Either string may be null if the saved map lacked that key.
     */
    public SimpleExportSource(String sourceString, String typeString) {
        this.sourceString = sourceString;
        this.typeString = typeString;
    }

    @Override
    public ResultCursor createPreviewSchema() {
        return null;
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getSourceString() {
        return sourceString;
    }

    @Override
    public String getTypeString() {
        return typeString;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Path getExportPath(String format) {
        return null;
    }

    @Override
    public ResultCursor getSchema() {
        return null;
    }
}
