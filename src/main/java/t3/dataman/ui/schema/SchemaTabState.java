package t3.dataman.ui.schema;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of a schema tab, kept under its own type by StateRegistry. */
public class SchemaTabState extends SimpleState {

    public SchemaTabState() {
    }

    public SchemaTabState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "SchemaTabState";
    }
}
