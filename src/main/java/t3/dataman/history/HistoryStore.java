/*
 * Keeps up to 100 history entries in timestamp order and writes them to a file the subclass names,
 * as a list of maps under a subclass-given key. Construction loads entries through the subclass,
 * sorts them oldest first and drops the oldest beyond the limit. addItem replaces an equal entry,
 * evicts the oldest when full and saves, while search returns newest-first copies. Sorting
 * compares timestamps, so loaded entries need them set, which assignMissingTimestamps provides.
 */
package t3.dataman.history;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.utils.AppPaths;
import app.utils.MapFiles;

/**
 * Keeps a bounded list of history items and stores it in a file.
 */
public abstract class HistoryStore {

    private static final int MAX_SIZE = 100;

    private List items;

    protected abstract String getListKey();

    protected abstract String getFileName();

    /**
     * Called from the constructor; a null result starts an empty history.
     */
    protected abstract List loadItems();

    protected HistoryStore() {

        List loadedItems = loadItems();

        if (loadedItems == null) {

            items = new ArrayList();
        }
        else {

            items = loadedItems;
        }

        // Sorted first, so trimming drops the oldest entries, whatever order the file had.
        sortItems();

        trimToMaxSize();
    }

    public boolean addItem(HistoryItem item) {

        if (item == null) {

            return false;
        }

        // An equal entry is removed first, so re-adding it moves it to the newest position instead
        // of keeping a duplicate.
        items.removeIf(i -> i.equals(item));

        // Example: with 100 entries and no duplicate, the oldest at index 0 is dropped and the add
        // brings the count back to 100; if a duplicate was removed, the count is 99 and nothing is
        // dropped.
        if (items.size() == MAX_SIZE) {

            items.remove(0);
        }

        // Returns true only when the file write succeeds; the entry stays in memory even if saving
        // fails.
        return items.add(item) && saveToFile();
    }

    private void sortItems() {

        // Sorts oldest first; a null timestamp makes this throw NullPointerException.
        items.sort(Comparator.comparing(HistoryItem::getTimestamp));
    }

    public List search(String searchPattern) {

        if (searchPattern == null) {

            return Collections.emptyList();
        }

        List matchedItems = new ArrayList(items);

        // Sorts a copy newest first, so the stored oldest-first order is left untouched.
        matchedItems.sort((Comparator<HistoryItem>) (i1, i2) -> i2.getTimestamp().compareTo(i1.getTimestamp()));

        // An empty pattern returns every entry.
        if (searchPattern.isEmpty()) {

            return matchedItems;
        }
        else {

            return (List) matchedItems.stream().filter((Predicate<HistoryItem>) i -> i.contains(searchPattern)).collect(Collectors.toCollection(ArrayList::new));
        }
    }

    public boolean clear() {

        items.clear();

        return saveToFile();
    }
    
    private void trimToMaxSize() {
    	
    	while (items.size() > MAX_SIZE) {
    		
    		items.remove(0);
    	}
    }

    protected List copyItems() {

        return new ArrayList(items);
    }

    /**
     * Returns null when readMap gives null or no list is stored under the key; otherwise returns a
     * copy of the stored list, with its elements left as read.
     */
    protected List loadFromFile() {

        Map map = MapFiles.readMap(getFilePath());

        if (map == null) {

            return null;
        }

        ArrayList localCopy = null;

        if (map.get(getListKey()) != null && map.get(getListKey()) instanceof List) {

            localCopy = new ArrayList((List) map.get(getListKey()));
        }

        return localCopy;
    }

    protected boolean saveToFile() {

        // Sorting before writing keeps the file oldest first.
        sortItems();

        Map saveMap = new LinkedHashMap();

        ArrayList saveList = new ArrayList();

        items.forEach((Consumer<HistoryItem>) i -> saveList.add(i.toMap()));

        saveMap.put(getListKey(), saveList);

        return MapFiles.writeMap(getFilePath(), saveMap);
    }

    protected Path getFilePath() {

        return AppPaths.resolveFile(getFileName());
    }

    /**
     * Adds timestamps to any history entries that don't have one.
     */
    protected List assignMissingTimestamps(List list) {

        // Only entries without a timestamp are changed; a list with none missing is returned as
        // is.
        List missingList = (List) list.stream().filter((Predicate<HistoryItem>) i -> i.getTimestamp() == null).collect(Collectors.toList());

        if (missingList.isEmpty()) {

            return list;
        }

        // Example: three entries missing a timestamp get now, now+1 ms and now+2 ms, so their
        // relative order survives sorting.
        Instant now = Instant.now();

        for (HistoryItem item : (List<HistoryItem>) missingList) {

            item.setTimestamp(now);

            now = now.plusMillis(1); // Each entry gets a distinct timestamp, one millisecond after the previous one.
        }

        return list;
    }
}
