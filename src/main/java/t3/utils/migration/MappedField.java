/*
 * Presents a wrapped ColumnSpec under a new field name: the display name and type come from the
 * column, while getFieldName returns the key of the given pair, whose value is never read here.
 */
package t3.utils.migration;

import org.apache.commons.math3.util.Pair;

import t3.sqlnosql.schema.ColumnSpec;
import t3.utils.document.FieldType;

final class MappedField implements ColumnSpec {
    final ColumnSpec field;
    final Pair<String, ?> entry;

    MappedField(ColumnSpec field, Pair<String, ?> entry) {
        this.field = field;
        this.entry = entry;
    }

    @Override
    public String getDisplayName() {
        return field.getDisplayName();
    }

    @Override
    public FieldType getFieldType() {
        return field.getFieldType();
    }

    @Override
    public String getFieldName() {
        return entry.getKey();
    }
}
