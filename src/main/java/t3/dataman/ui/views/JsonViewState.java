package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the JSON view of a result, kept under its own type by StateRegistry. */
public class JsonViewState extends SimpleState {

    public JsonViewState() {
    }

    public JsonViewState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "JsonViewState";
    }
}
