/*
 * Base for export sources tied to a connection id that may yield several outputs, so
 * isSingleSource reports false unless overridden.
 */
package t3.utils.export.source;

import java.util.UUID;

public abstract class ConnectionScopedSource extends SerializableExportSource {
    public ConnectionScopedSource(UUID connectionId) {
        super(connectionId);
    }

    @Override
    public boolean isSingleSource() {
        return false;
    }
}
