package t3.dataman.ui.mapreduce;

import java.util.Map;

import t3.dataman.mapreduce.FinalizeTab;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Saved state of the finalize() tab of a map-reduce editor: its function and whether it is used.
 */
public class FinalizeFunctionState extends State {
    public FinalizeFunctionState() {
        super();
    }

    public FinalizeFunctionState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "FinalizeTab";
    }

    @Override
    public Stateful createStorage(Parameters p) {
        return new FinalizeTab(this, p);
    }
}
