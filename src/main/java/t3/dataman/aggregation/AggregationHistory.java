/*
 * History store for aggregation queries, created lazily as a single shared instance and persisted
 * under the list key and file name it returns. loadItems rebuilds entries from the stored maps,
 * reading timestamps as epoch milliseconds and leaving others for assignMissingTimestamps.
 */
package t3.dataman.aggregation;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.dataman.history.HistoryStore;

class AggregationHistory extends HistoryStore {

    @Override
    protected String getListKey() {
        return "aggregations";
    }

    @Override
    protected String getFileName() {
        return "aggregation-history.settings";
    }

    private AggregationHistory() {
    }

    private static AggregationHistory instance;

    public static AggregationHistory getInstance() {
        if (instance == null) {
            instance = new AggregationHistory();
        }
        return instance;
    }

    @Override
    protected List loadItems() {
        List maps = loadFromFile();
        if (maps == null) return null;
        List ret = new ArrayList();
        // A throwaway entry used only to ask for the timestamp key and the type name.
        final AggregationHistoryEntry probe = new AggregationHistoryEntry("", null);
        for (Map e: (List<Map>)maps) {

            Object epoch = e.get(probe.getTimestampKey());
            Instant timestamp = null;
            if (epoch instanceof Long) {
                timestamp = Instant.ofEpochMilli((Long)epoch);
            }

            // The query is read from the key named by the entry type; a missing value becomes the
            // string "null" through String.valueOf.
            String query = String.valueOf(e.get(probe.getType()));
            ret.add(new AggregationHistoryEntry(query, timestamp));
        }
        return (List)assignMissingTimestamps(ret);
    }


}
