/*
 * Mutable row model for the field selection list: a field name, a flag for user-added fields, and
 * a tick state that starts true. Static helpers turn a list of names into rows and collect the
 * names of ticked rows in list order.
 */
package t3.utils.export.fields;

import java.util.ArrayList;
import java.util.List;

class ExportField {

    String fieldName;
    boolean custom;
    boolean checked;

    public ExportField(String fieldName) {
        this(fieldName, false);
    }

    public ExportField(String fieldName, boolean custom) {
        this.fieldName = fieldName;
        this.custom = custom;
        this.checked = true;
    }

    public String getDisplayText() {
        return fieldName + (custom ? " (custom field)" : "");
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Every row built here is non-custom and ticked; a non-String element throws
     * ClassCastException.
     */
    public static List fromNames(List fieldNames) {
        List fields=new ArrayList();
        for (Object name : fieldNames) {
            fields.add(new ExportField((String)name));
        }
        return fields;
    }

    public static List getCheckedNames(List entries) {
        ArrayList names=new ArrayList();
        ((List<ExportField>) entries).stream().filter((field) -> (field.checked)).forEach((field) -> {
            names.add(field.fieldName);
        });
        return names;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
