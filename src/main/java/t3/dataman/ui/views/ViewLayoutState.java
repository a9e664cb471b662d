package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved layout of a result view, kept under its own type by StateRegistry. */
public class ViewLayoutState extends SimpleState {

    public ViewLayoutState() {
    }

    public ViewLayoutState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ViewLayoutState";
    }
}
