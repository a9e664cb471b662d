package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a server tab, kept under its own type by StateRegistry. */
public class ServerTabState extends SimpleState {

    public ServerTabState() {
    }

    public ServerTabState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "ServerTabState";
    }
}
