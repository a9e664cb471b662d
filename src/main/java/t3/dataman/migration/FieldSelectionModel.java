package t3.dataman.migration;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import t3.sqlnosql.data.Column;
import t3.utils.document.FieldType;
import t3.utils.migration.FieldKey;

/**
 * What a {@link FieldSelectionDialog} offers: the SQL columns to choose from (each known by its
 * dataset and name), the preselected column and type, and whether and under which rules the field
 * name may be edited.
 */
class FieldSelectionModel {

    final List<Column> columns;
    final Function<Column, FieldKey> keyOf;
    boolean nameEditable;
    Set<String> forbiddenNames = Collections.emptySet();
    FieldKey columnType;
    FieldType columnOptions;
    String selectedName;

    FieldSelectionModel(List<Column> columns, Function<Column, FieldKey> keyOf) {
        this.columns = columns;
        this.keyOf = keyOf;
    }

    void setNameEditable(boolean nameEditable) {
        this.nameEditable = nameEditable;
    }

    void setForbiddenNames(Set<String> forbiddenNames) {
        this.forbiddenNames = forbiddenNames;
    }

    /** The column selected when the dialog opens. */
    void setColumnType(FieldKey column) {
        this.columnType = column;
    }

    /** The field type selected when the dialog opens. */
    void setColumnOptions(FieldType type) {
        this.columnOptions = type;
    }

    void setSelectedName(String name) {
        this.selectedName = name;
    }
}
