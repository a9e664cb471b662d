/*
 * Base for export sources that can be saved and rebuilt. toMap stores the connection id, and
 * deserialize reads it back and dispatches on SourceType to each subclass's static factory. The
 * live connection is looked up by id in ConnectionManager2 on every getConnection call.
 * buildFormatOptions turns a subclass's database, collection and raw query into dump arguments,
 * writing the query to a temporary JSON file when the builder supports the query-file flag. At
 * this level, equality and hashing depend on the connection id alone.
 */
package t3.utils.export.source;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.mongo.shell.DumpCommandBuilder;
import t3.mongo.shell.ExportOption;
import app.utils.TempFileUtils;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.Connection2;
import t3.utils.export.formatoptions.ArgumentList;

public abstract class SerializableExportSource implements ExportSource {
    private UUID connectionId;

    public SerializableExportSource(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public Connection2 getConnection() {
        return ConnectionManager2.getInstance().getConnection(connectionId);
    }

    /**
     * The implementations shown return pairs of an output name and a ResultCursor that reads
     * through the given copier.
     */
    public abstract List getSources(CollectionCopier copier, boolean choose, boolean datatypes, String format) throws Exception;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("connectionId", connectionId.toString());
        return map;
    }

    public static SerializableExportSource deserialize(final SourceType sourceType, final Map sourceMap) {
        // If the map has no connectionId, the cast yields null and UUID.fromString throws before
        // any dispatch happens.
        UUID connectionId = UUID.fromString((String) sourceMap.get("connectionId"));
        switch (sourceType) {
            case COLLECTION:return CollectionSource.fromMap(connectionId, sourceMap);
            case FIND_QUERY:return FindQuerySource.fromMap(connectionId, sourceMap);
            case AGGREGATION_QUERY:return AggregationQuerySource.fromMap(connectionId, sourceMap);
            case SERVER:return ServerSource.fromMap(connectionId, sourceMap);
            case DATABASE:return DatabaseSource.fromMap(connectionId, sourceMap);
            case VIEWS_NODE:return ViewsSource.fromMap(connectionId, sourceMap);
            case GRID_FS_NODE:return GridFsBucketsSource.fromMap(connectionId, sourceMap);
            case COLLECTIONS_NODE:return CollectionsSource.fromMap2(connectionId, sourceMap);
            case SYSTEM_COLLECTIONS_NODE:return SystemCollectionsSource.fromMap(connectionId, sourceMap);
            // NON_SAVEABLE has no case, so it reaches this branch and throws
            // IllegalStateException.
            default:throw new IllegalStateException();
        }
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    /**
     * A null return adds no database argument in buildFormatOptions, and FindQuerySource overrides
     * it.
     */
    public String getDatabaseName() {
        return null;
    }

    /**
     * A null return adds no collection argument in buildFormatOptions, and FindQuerySource
     * overrides it.
     */
    public String getCollectionName() {
        return null;
    }

    public ArgumentList buildFormatOptions(final DumpCommandBuilder builder) throws Exception {
        ArgumentList argumentList = new ArgumentList();
        // db name
        String db = getDatabaseName();
        if (db != null) {
            argumentList.addArgument(builder.createArgument(ExportOption.DATABASE, db));
        }

        // coll name
        String coll = getCollectionName();
        if (coll != null) {
            argumentList.addArgument(builder.createArgument(ExportOption.COLLECTION, coll));
        }

        // query
        String queryStr = getRawQueryString();
        // A null raw query adds no query argument at all.
        if (queryStr != null) {
            File queryFile = null;
            // If the builder lacks query-file support, no file is written and queryFile stays
            // null, so no query argument is added.
            if (builder.supportsFlag(ExportOption.QUERY_FILE.getFlag())) {
                try {
                    queryFile = TempFileUtils.writeTempFile(queryStr, "mongodump_query_", ".json");
                    // The file has to outlive this method because only its path goes into the
                    // arguments, and deleteOnExit removes it when the JVM exits.
                    queryFile.deleteOnExit();
                } catch (Exception e) {
                    // A write failure is rethrown after any partial file is deleted. A failed
                    // delete is only logged.
                    try {
                        if (queryFile != null) {
                            Files.delete(queryFile.toPath());
                            Logger.debug("Deleted temporary {0}: {1}", ExportOption.QUERY_FILE.getFlag(), queryFile);
                        }
                    } catch (Throwable t) {
                        Logger.warn(t, "Failed to delete temporary {0}: {1}", ExportOption.QUERY_FILE.getFlag(), queryFile);
                    }
                    throw e;
                }
            }

            if (queryFile != null) {
                // An absolute path keeps the argument valid whatever the working directory is.
                argumentList.addArgument(builder.createArgument(ExportOption.QUERY_FILE, queryFile.getAbsolutePath()));
            }
        }
        return argumentList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SerializableExportSource that = (SerializableExportSource) o;
        return Objects.equals(connectionId, that.connectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId);
    }

    @Override
    public String toString() {
        return "SerializableExportSource{" +
                "connectionId=" + connectionId +
                '}';
    }
}
