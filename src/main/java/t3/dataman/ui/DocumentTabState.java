package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a document tab, kept under its own type by StateRegistry. */
public class DocumentTabState extends SimpleState {

    public DocumentTabState() {
    }

    public DocumentTabState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "DocumentTabState";
    }
}
