package db.sqlnosql;

import t3.utils.document.DocumentContext;
import t3.utils.export.handling.ErrorHandler;
import t3.utils.export.handling.RowProcessor;

/**
 * Strategies used during the conversion of the sql record types to document types for export
 */
public interface ExportContext extends DocumentContext {
    /**
     * By default, bad fields go to ErrorHandler.DEFAULT_VALUE and masked cells to
     * RowProcessor.NULL. Implementations override these to change handling.
     */
    default ErrorHandler getErrorHandler(){ return ErrorHandler.DEFAULT_VALUE; }
    default RowProcessor getProcessor(){ return RowProcessor.NULL; };
}
