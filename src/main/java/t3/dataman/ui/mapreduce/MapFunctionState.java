package t3.dataman.ui.mapreduce;

import java.util.Map;

import t3.dataman.mapreduce.MapTab;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of the map() tab of a map-reduce editor: its function and whether it is used.
 */
public class MapFunctionState extends State {
    public MapFunctionState() {
        super();
    }

    public MapFunctionState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MapTab";
    }

    @Override
    public Stateful createStorage(Parameters p) {
        return new MapTab(this, p);
    }
}
