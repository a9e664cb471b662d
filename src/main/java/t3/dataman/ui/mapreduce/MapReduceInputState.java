package t3.dataman.ui.mapreduce;

import java.util.Map;

import t3.dataman.mapreduce.QueryTab;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of the query tab of a map-reduce editor: the query, sort and limit of the input and whether they are used.
 */
public class MapReduceInputState extends State {
    public MapReduceInputState() {
        super();
    }

    public MapReduceInputState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "QueryTab";
    }

    @Override
    public Stateful createStorage(Parameters p) {
        return new QueryTab(this, p);
    }
}
