/*
 * Immutable lookup from a dataset name to the Record holding that dataset's fields. of starts a
 * map with one entry, and with returns a fresh copy plus one entry, leaving the original
 * untouched.
 */
package t3.utils.migration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.data.Record;

class FieldMap {

    private final Map<String, Record> map;

    private FieldMap(Map<String, Record> maps) {
        this.map = Collections.unmodifiableMap(new HashMap<>(maps));
    }

    public Record getField(String dataset) {
        return map.get(dataset);
    }

    public boolean hasField(String dataset) {
        return map.containsKey(dataset);
    }

    public static FieldMap of(String dataset, Record fields) {
        Map<String, Record> map = new HashMap<>();
        map.put(dataset, fields);
        return new FieldMap(map);
    }

    /**
     * Putting a dataset name that is already present replaces its record in the copy.
     */
    public FieldMap with(String dataset, Record fields) {
        Map<String, Record> map = new HashMap<>(this.map);
        map.put(dataset, fields);
        return new FieldMap(map);
    }
}
