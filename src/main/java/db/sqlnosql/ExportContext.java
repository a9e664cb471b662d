package db.sqlnosql;

import t3.utils.document.DocumentContext;
import t3.utils.export.strategy.AppState;
import t3.utils.export.strategy.NullSqlFieldStrategy;

/**
 * Strategies used during the conversion of the sql record types to document types for export
 */
public interface ExportContext extends DocumentContext {
    /**
     * By default, bad fields go to AppState.DEFAULT_VALUE and masked cells to
     * NullSqlFieldStrategy.NULL. Implementations override these to change handling.
     */
    default AppState getErrorHandler(){ return AppState.DEFAULT_VALUE; }
    default NullSqlFieldStrategy getProcessor(){ return NullSqlFieldStrategy.NULL; };
}
