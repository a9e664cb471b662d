package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a result view, kept under its own type by StateRegistry. */
public class ResultViewState extends SimpleState {

    public ResultViewState() {
    }

    public ResultViewState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ResultViewState";
    }
}
