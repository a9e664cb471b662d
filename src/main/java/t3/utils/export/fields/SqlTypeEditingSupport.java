/*
 * Choice-based cell editing for the SQL type of a ColumnEntry, built on the getChoices,
 * applyChoice, getCurrentChoice and getChoiceText hooks of ColumnEditingSupport. Every SqlType
 * constant is offered, each labelled for the owner's current sqlFormat. Applying one writes it
 * into the entry's mapping, refreshes the row and passes the panel's mappings to its change
 * listener.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.dataman.sqlexport.ui.ColumnEditingSupport;
import t3.sqlnosql.tosql.SqlType;

class SqlTypeEditingSupport extends ColumnEditingSupport {

    final ColumnMappingPanel owner;

    SqlTypeEditingSupport(ColumnMappingPanel owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Rows whose field name is null or empty cannot have their type edited, as in
        // ColumnNameEditingSupport.
        return !Strings.isNullOrEmpty(((ColumnEntry)element).getFieldName());
    }

    protected String typeDisplayName(SqlType sqlType) {
        return sqlType.toNativeDisplayString(owner.sqlFormat);
    }

    protected SqlType getSqlType(Object element) {
        return ((ColumnEntry) element).mapping.type;
    }

    protected void setSqlType(Object element, SqlType sqlType) {
        ((ColumnEntry) element).mapping.type = sqlType;
        owner.viewer.update(element, null);
        owner.changeListener.accept(owner.getMappings());
    }

    protected SqlType[] getSqlTypes(Object element) {
        // The element is not used, so every row is offered the full list of constants.
        return SqlType.values();
    }

    // ColumnEditingSupport methods

    @Override
    protected Object[] getChoices(Object element) {
        return getSqlTypes(element);
    }

    @Override
    protected void applyChoice(Object element, Object value) {
        this.setSqlType(element, (SqlType) value);
    }

    @Override
    protected Object getCurrentChoice(Object element) {
        return getSqlType(element);
    }

    @Override
    protected String getChoiceText(Object element) {
        return typeDisplayName((SqlType) element);
    }

}
