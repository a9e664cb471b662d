package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a connection tab, kept under its own type by StateRegistry. */
public class ConnectionTabState extends SimpleState {

    public ConnectionTabState() {
    }

    public ConnectionTabState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ConnectionTabState";
    }
}
