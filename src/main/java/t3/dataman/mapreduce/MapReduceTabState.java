package t3.dataman.mapreduce;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of a map-reduce editor. The states of its stage tabs are referenced under their
 * subordinate keys, so that each tab finds its own state when the editor is rebuilt.
 */
public class MapReduceTabState extends State {
    public MapReduceTabState() {
        super();
    }

    public MapReduceTabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MapReduceTab";
    }

    /**
     * Stores a reference to the state of the tab; a tab that keeps no state is left out.
     */
    public void addTab(AbstractJobTab tab) {
        if (tab.captureState() != null) {
            save(tab);
        }
    }

    @Override
    public Stateful createStorage(Parameters p) {
        return new MapReduceTab(this, p);
    }
}
