package db.sqlnosql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.document.Document2;
import t3.utils.document.DocumentBuilder;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.handling.ExportFieldException;
import t3.utils.export.handling.ExportRecordException;
import t3.sqlnosql.data.ColumnValue;
import t3.sqlnosql.data.Record;
import t3.sqlnosql.jdbc.InstantConverter;
import t3.sqlnosql.schema.ColumnSpec;

public final class RowMapper {
    /**
     * ValueVisitor reads this when turning timestamp cells into Dates.
     */
    final InstantConverter connection;

    public RowMapper(InstantConverter connection) {
        this.connection = connection;
    }

    /**
     * Builds a {@link Document2} from the given row, keeping only the requested columns.
     */
    public Document2 toDocument(final Record row, ExportContext context, List<ColumnSpec> requestedColumns) throws ExportFieldException, ExportRecordException {
        try {
            // If two columns share a name, the later index wins.
            Map<String, Integer> columnMapping = new HashMap<>();
            ColumnValue[] cells = row.getCells();
            for (int i = 0; i < cells.length; i++) {
                columnMapping.put(row.getColumnName(i), i);
            }

            List<DocumentField> fields = new ArrayList<>(cells.length);
            for (ColumnSpec column : requestedColumns) {
                // A requested column missing from the row gives a null Integer; unboxing it throws
                // NullPointerException, which is logged and rethrown below.
                int position = columnMapping.get(column.getDisplayName());
                // Null cells are skipped, so the field is left out of the document instead of
                // being stored as null.
                if (cells[position] == null) {
                    continue;
                }

                ColumnValue col = cells[position];
                String name = row.getColumnName(position);

                if (cells[position].isMasked()) {
                    context.getProcessor().process(column, fields::add);
                } else {
                    try {
                        fields.add(new DocumentField(column.getFieldName(), column.getFieldType(), convertValue(col, column.getFieldType())));
                    } catch (Exception ex) {
                        context.getErrorHandler().handleBadField(fields::add, column, name, ex);
                    }
                }
            }

            return new DocumentBuilder(context).build(fields);
        } catch (Throwable ex) {
            Logger.warn(ex);
            // Rethrowing the caught Throwable compiles because the try body throws only the
            // declared checked exceptions (precise rethrow).
            throw ex;
        }
    }

    private Object convertValue(ColumnValue cell, FieldType targetFieldType) {
        TypeConverter converter = TypeConverter.forType(targetFieldType);
        return cell.getDataType().visit(new ValueVisitor(this, converter, cell));
    }
}
