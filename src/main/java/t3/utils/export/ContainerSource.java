/*
 * Wraps a path on disk as an export or import container. Each getWriter call makes a new sink. The
 * sink's open creates the parent folders and a UTF-8 writer, getWriter hands that writer out, and
 * close releases it. toMap stores the path under "path" with type "FILE", and fromMap reads it
 * back; ContainerTarget.fromMap sends every map that is not the clipboard's here. Equality and
 * hashing depend on the path alone.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.data.exporter.collectionexport.sink.ExportSink;

/**
 * A file or folder on disk that an export writes to or an import reads from.
 */
public class ContainerSource extends ContainerTarget {

    static final String TYPE = "FILE";

    private final Path path;

    private ContainerSource(Path path) {
        this.path = path;
    }

    public static ContainerSource of(Path path) {
        return new ContainerSource(path);
    }

    public static ContainerSource fromPath(Path path) {
        return of(path);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Writes UTF-8 text to the file, creating its folders; an existing file is replaced.
     */
    @Override
    public ExportSink getWriter() {
        return new ExportSink() {
            // Null before open and after close, so getWriter returns null outside that span and a
            // second close does nothing.
            private Writer writer;

            @Override
            public void open() throws IOException {
                // toAbsolutePath gives a bare name like "out.json" its working directory as parent
                // instead of null. createDirectories accepts folders that already exist.
                Path parent = path.toAbsolutePath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                // With default options the file is created, or an existing one is truncated.
                writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
            }

            @Override
            public Writer getWriter() {
                return writer;
            }

            @Override
            public String getDisplayString() {
                return path.toString();
            }

            @Override
            public void close() throws IOException {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }
        };
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put(TYPE_KEY, TYPE);
        map.put("path", path.toString());
        return map;
    }

    public static ContainerSource fromMap(Map map) {
        // Parses the string that toMap stored under "path" with the default file system.
        return map == null ? null : of(Paths.get((String) map.get("path")));
    }

    @Override
    public boolean equals(Object o) {
        // Uses Path.equals without normalizing, so "a/../b" and "b" count as different containers.
        return o instanceof ContainerSource && Objects.equals(path, ((ContainerSource) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
