package t3.dataman.ui.mapreduce;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the output tab of a map-reduce editor, kept under its own type by StateRegistry. */
public class MapReduceOutputState extends SimpleState {

    public MapReduceOutputState() {
    }

    public MapReduceOutputState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "MapReduceOutputState";
    }
}
