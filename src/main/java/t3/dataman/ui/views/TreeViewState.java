package t3.dataman.ui.views;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the tree view of a result, kept under its own type by StateRegistry. */
public class TreeViewState extends SimpleState {

    public TreeViewState() {
    }

    public TreeViewState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "TreeViewState";
    }
}
