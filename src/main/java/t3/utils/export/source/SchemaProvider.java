/*
 * Supplies a ResultCursor that reads a source's data and schema.
 */
package t3.utils.export.source;

import t3.utils.data.reader.cursor.ResultCursor;

public interface SchemaProvider {
    ResultCursor getSchema();
}
