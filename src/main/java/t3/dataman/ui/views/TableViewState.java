package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the table view of a result, kept under its own type by StateRegistry. */
public class TableViewState extends SimpleState {

    public TableViewState() {
    }

    public TableViewState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "TableViewState";
    }
}
