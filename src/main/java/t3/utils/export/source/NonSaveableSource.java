/*
 * Base for export sources that cannot be exported or restored as themselves. isExportable is
 * false, and toMap records only the NON_SAVEABLE type with the source and type strings. fromMap
 * turns those strings into a SimpleExportSource.
 */
package t3.utils.export.source;

import java.util.HashMap;
import java.util.Map;

import t3.utils.data.reader.cursor.ResultCursor;

public abstract class NonSaveableSource implements ExportSource, SchemaProvider {
    /**
     * By default a new preview is built through createPreviewSchema on every call.
     */
    public ResultCursor getPreviewSchema() {
        return createPreviewSchema();
    }

    public abstract ResultCursor createPreviewSchema();

    @Override
    public boolean isExportable() {
        return false;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", SourceType.NON_SAVEABLE.name());
        map.put("sourceString", getSourceString());
        map.put("typeString", getTypeString());
        return map;
    }

    public static SimpleExportSource fromMap(Map map) {
        String sourceString = (String) map.get("sourceString");
        String typeString = (String) map.get("typeString");
        return new SimpleExportSource(sourceString, typeString);
    }
}
