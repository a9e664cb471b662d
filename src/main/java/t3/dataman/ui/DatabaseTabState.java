package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a database tab, kept under its own type by StateRegistry. */
public class DatabaseTabState extends SimpleState {

    public DatabaseTabState() {
    }

    public DatabaseTabState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "DatabaseTabState";
    }
}
