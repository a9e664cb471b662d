/*
 * Keeps the match, compare or ignored fields as an ordered, editable list of FieldSpec rows that
 * the dialog tables show and change in place, and turns that list into a list of name/type maps
 * and back. The copy constructor builds a new FieldSpec from each row, so setting a field of a
 * copied row leaves the other list's row unchanged. Rows may have a null or empty name while being
 * edited; getPaths is the only member here that filters them out.
 */
package t3.compare.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.compare.model.FieldSpec;
import t3.compare.model.FieldType2;

/**
 * The match, compare or ignored fields of a comparison, in the order the user gave them.
 */
public class FieldList implements Iterable<FieldSpec> {

    private final List<FieldSpec> fields = new ArrayList<>();

    public FieldList() {
    }

    /** A list of copies of the fields of the other list. */
    public FieldList(FieldList other) {
        for (FieldSpec field : other) {
            addField(new FieldSpec(field));
        }
    }

    public void addField(FieldSpec field) {
        fields.add(field);
    }

    public FieldSpec getField(int index) {
        return fields.get(index);
    }

    /**
     * Removes by position; an index outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    public void remove(int index) {
        fields.remove(index);
    }

    /**
     * The parameter is Object, so this always calls List.remove(Object): it drops the first row
     * equal to the argument, and an Integer argument is not taken as an index.
     */
    public void removeField(Object field) {
        fields.remove(field);
    }

    public int size() {
        return fields.size();
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public Object[] toArray() {
        return fields.toArray();
    }

    /** The paths of the fields that have one. */
    public List<String> getPaths() {
        // Rows that are null or have a null or empty name are skipped, so the result can be
        // shorter than size(); duplicate paths are kept, in list order.
        List<String> paths = new ArrayList<>();
        for (FieldSpec field : fields) {
            if (field != null && field.fieldName != null && !field.fieldName.isEmpty()) {
                paths.add(field.fieldName);
            }
        }
        return paths;
    }

    @Override
    public Iterator<FieldSpec> iterator() {
        return fields.iterator();
    }

    public List<Map> toList() {
        List<Map> list = new ArrayList<>();
        for (FieldSpec field : fields) {
            // The type is stored as the enum constant's name, so each row needs a non-null
            // fieldType here.
            Map map = new LinkedHashMap();
            map.put("name", field.fieldName);
            map.put("type", field.fieldType.name());
            list.add(map);
        }
        return list;
    }

    /**
     * Reverses toList: a null list gives an empty FieldList, and each "type" must be a FieldType2
     * constant name, otherwise valueOf throws.
     */
    public static FieldList fromList(List<Map> list) {
        FieldList fields = new FieldList();
        if (list != null) {
            for (Map map : list) {
                fields.addField(new FieldSpec((String) map.get("name"), FieldType2.valueOf((String) map.get("type"))));
            }
        }
        return fields;
    }
}
