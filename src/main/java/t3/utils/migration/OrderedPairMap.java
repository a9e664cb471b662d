/*
 * Keeps a list of key-value pairs and a key-to-position map in step. Every mutator checks key
 * uniqueness through the map and changes the list. It then either sets the affected positions
 * directly or rebuilds the whole map with reindex when later entries shift. Inserting next to a
 * missing neighbour falls back to appending.
 */
package t3.utils.migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * Keeps an ordered list of entries that are all pairs; uses first pair element as a key.
 * Provides access both by index and by key equality.
 */
public final class OrderedPairMap {

    private final List<Pair<Object, Object>> entries = new ArrayList<>();
    /**
     * Invariant: for each key, indexByKey holds the position of its pair in entries.
     */
    private final Map<Object, Integer> indexByKey = new HashMap<>();

    public void add(Object key, Object value) {
        if (indexByKey.containsKey(key)) {
            throw new IllegalStateException("Key " + key + " is already present");
        }
        entries.add(new Pair<>(key, value));
        // Appending shifts nothing, so only the new key's position is recorded; for example, the
        // fourth add stores index 3.
        indexByKey.put(key, entries.size() - 1);
    }

    public void insertAfter(Object key, Object value, Object afterKey) {
        if (indexByKey.containsKey(key)) {
            throw new IllegalStateException("Key " + key + " is already present");
        }
        if (!indexByKey.containsKey(afterKey)) {
            add(key, value);
            return;
        }
        int index = indexByKey.get(afterKey);
        // Example: with keys a, b, c, inserting x after a puts x at 1 and moves b and c to 2 and
        // 3, so reindex must rebuild every position.
        entries.add(index + 1, new Pair<>(key, value));
        reindex();
    }

    public void insertBefore(Object key, Object value, Object beforeKey) {
        if (indexByKey.containsKey(key)) {
            throw new IllegalStateException("Key " + key + " is already present");
        }
        if (!indexByKey.containsKey(beforeKey)) {
            add(key, value);
            return;
        }
        int index = indexByKey.get(beforeKey);
        entries.add(index, new Pair<>(key, value));
        reindex();
    }

    public void replace(Object oldKey, Object newKey, Object newValue) {
        if (!indexByKey.containsKey(oldKey)) {
            Logger.error("No entry to replace. Adding a new entry instead");
            add(newKey, newValue);
            return;
        }
        // Reusing the same key is allowed, so a value can be changed in place; the pair keeps its
        // position and no reindex is needed.
        if (!oldKey.equals(newKey) && indexByKey.containsKey(newKey)) {
            throw new IllegalStateException("Key " + newKey + " is already present");
        }

        int index = indexByKey.get(oldKey);
        indexByKey.remove(oldKey);
        indexByKey.put(newKey, index);
        entries.set(index, new Pair<>(newKey, newValue));
    }

    public boolean containsKey(Object key) {
        return indexByKey.containsKey(key);
    }

    public void remove(Object key) {
        int index = indexByKey.get(key);
        entries.remove(index);
        reindex();
    }

    private void reindex() {
        indexByKey.clear();
        for (int i = 0; i < entries.size(); i++) {
            indexByKey.put(entries.get(i).getKey(), i);
        }
    }

    public void clear() {
        entries.clear();
        indexByKey.clear();
    }

    /**
     * Returns a snapshot copy, whereas stream reads the live list.
     */
    public List<Pair<Object, Object>> entries() {
        return new ArrayList<>(entries);
    }

    public int size() {
        return entries.size();
    }

    public Stream<Pair<Object, Object>> stream() {
        return entries.stream();
    }

    /**
     * Scans the list with equals rather than using indexByKey, and returns null when no key
     * matches.
     */
    public Pair<Object, Object> findByKey(Object key) {
        return entries.stream().filter(e -> e.getKey().equals(key)).findFirst().orElse(null);
    }

    public void swap(int a, int b) {
        // Equal or out-of-range indexes are ignored silently; otherwise only the two swapped keys
        // need new positions.
        if (a == b || a < 0 || b < 0 || a >= entries.size() || b >= entries.size()) {
            return;
        }
        Pair<Object, Object> ea = entries.get(a);
        Pair<Object, Object> eb = entries.get(b);
        entries.set(b, ea);
        entries.set(a, eb);
        indexByKey.put(ea.getKey(), b);
        indexByKey.put(eb.getKey(), a);
    }
}
