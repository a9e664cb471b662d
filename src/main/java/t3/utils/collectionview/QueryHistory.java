/*
 * A single shared history store that saves past queries as Bookmark objects in
 * query-history.settings; HistoryStore supplies the item list and the file path. The file is a map
 * keyed by index. loadFromFile reads the keys from highest to lowest, and loadItems rebuilds each
 * entry through JSON and fills in any missing timestamps. saveToFile writes the items in their
 * current list order. search keeps the items for which any string value in the bookmark's map
 * contains the search text.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import t3.dataman.history.HistoryItem;
import t3.dataman.history.HistoryStore;
import app.utils.MapFiles;

/**
 * Manages the history of queries stored in the query history settings file.
 *
 */
public class QueryHistory extends HistoryStore {

    private static QueryHistory instance;

    private QueryHistory() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static QueryHistory getInstance() {
        if (instance == null) {
            instance = new QueryHistory();
        }
        return instance;
    }

    @Override
    protected String getListKey() {
        return null;
    }

    @Override
    protected String getFileName() {
        return "query-history.settings";
    }

    @Override
    protected List loadItems() {
        // When the file gives no map, the result is null rather than an empty list.
        List list = loadFromFile();
        if (list == null) {
            return null;
        }
        List items = new ArrayList();
        list.forEach(it -> {
            Document d = new Document((Map) it);
            items.add(new Bookmark(d.toJson()));
        });
        return assignMissingTimestamps(items);
    }

    @Override
    public List search(String text) {
        // Null or empty search text returns every item in copyItems order, without sorting.
        // Otherwise the items are sorted newest timestamp first before filtering, so the matches
        // keep that order.
        List allItems = copyItems();
        if (Strings.isNullOrEmpty(text)) return allItems;

        allItems.sort((Comparator<HistoryItem>) (left, right) -> right.getTimestamp().compareTo(left.getTimestamp()));

        List foundMatches = new ArrayList();

        for (HistoryItem item: (List<HistoryItem>) allItems) {
            Map bm = ((Bookmark)item).toMap();
            // Only String values are checked: query, projection, sort, name, and also limit and
            // skip, which toMap writes as strings. Searching "20" therefore also finds a bookmark
            // with limit 20. The Long timestamp is never checked. Matching is case-sensitive, and
            // one matching value is enough to include an item.
            for (String key: (Set<String>) bm.keySet()) {
                Object value = bm.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                String strValue = (String)value;
                if (strValue.contains(text)) {
                    foundMatches.add(item);
                    break;
                }
            }
        }

        return foundMatches;
    }

    @Override
    protected List loadFromFile() {
        Map map = MapFiles.readMap(getFilePath());
        if (map == null) {
            return null;
        }

        List items = new ArrayList();
        // Walks the indexes from highest to lowest, so the entry under the largest key comes first
        // in the list.
        for (int i = map.entrySet().size() - 1; 0 <= i; i--) {
            Object o = map.get(Integer.toString(i));
            if (o != null) {
                items.add((Map) o);
            }
        }
        return items;
    }

    @Override
    protected boolean saveToFile() {
        Map map = new LinkedHashMap();
        List items = copyItems();
        // Each item is stored under its position in the list, starting at "0".
        for (int i = 0; i < items.size(); i++) {
            Bookmark bm = (Bookmark) items.get(i);
            map.put(Integer.toString(i), bm.toMap());
        }
        return MapFiles.writeMap(getFilePath(), map);
    }
}
