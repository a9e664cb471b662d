package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved settings of a result view, kept under its own type by StateRegistry. */
public class ViewSettingsState extends SimpleState {

    public ViewSettingsState() {
    }

    public ViewSettingsState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ViewSettingsState";
    }
}
