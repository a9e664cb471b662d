/*
 * History item for one aggregation query and its timestamp, reporting its type as "aggregation".
 */
package t3.dataman.aggregation;

import java.time.Instant;

import t3.dataman.history.HistoryItem;

class AggregationHistoryEntry extends HistoryItem {

    AggregationHistoryEntry(String query, Instant ts) {
        super(query,ts);
    }

    @Override
    public String getType() {return "aggregation";}

}
