/*
 * Saved-state form of a StageEntry: a State of type "StageEntry" at version 1 that, when storage
 * is created from it, builds the entry by reading its own keys through the StageEntry map
 * constructor.
 */
package t3.dataman.aggregation;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class StageEntryMap extends State {
    public StageEntryMap() {
    }

    /**
     * Wraps an existing key/value map, such as one loaded from saved state, which must hold the
     * keys StageEntry.toMap writes.
     */
    public StageEntryMap(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "StageEntry";
    }

    public StageEntry toStageEntry(Parameters parameters) {
        return new StageEntry(this, parameters);
    }

    @Override
    public Stateful createStorage(Parameters parameters) {
        // Restoring saved state goes through here, producing a new StageEntry from this map.
        return toStageEntry(parameters);
    }
}
