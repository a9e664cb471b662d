package t3.dataman.ui.mapreduce;

import java.util.Map;

import t3.dataman.mapreduce.ReduceTab;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of the reduce() tab of a map-reduce editor: its function and whether it is used.
 */
public class ReduceFunctionState extends State {
    public ReduceFunctionState() {
        super();
    }

    public ReduceFunctionState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ReduceTab";
    }

    @Override
    public Stateful createStorage(Parameters p) {
        return new ReduceTab(this, p);
    }
}
