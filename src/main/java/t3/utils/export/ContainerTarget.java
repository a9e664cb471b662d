package t3.utils.export;

import java.util.Map;

import t3.utils.data.exporter.collectionexport.sink.ExportSink;

/**
 * Where the text of a file export goes: a file or folder ({@link ContainerSource}) or the
 * clipboard ({@link ClipboardExportTarget}). Saved by {@link #toMap()} with its type.
 */
public abstract class ContainerTarget {

    static final String TYPE_KEY = "type";

    /**
     * The kind of container, as written under "type" by {@link #toMap()}.
     */
    public abstract String getType();

    /**
     * A new sink that writes into this container.
     */
    public abstract ExportSink getWriter();

    public abstract Map toMap();

    /**
     * Restores a container from the map of {@link #toMap()}; null for a null map.
     */
    public static ContainerTarget fromMap(Map map) {
        if (map == null) {
            return null;
        }
        if (ClipboardExportTarget.TYPE.equals(map.get(TYPE_KEY))) {
            return ClipboardExportTarget.getInstance();
        }
        return ContainerSource.fromMap(map);
    }
}
