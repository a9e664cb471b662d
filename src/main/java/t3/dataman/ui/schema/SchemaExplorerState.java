package t3.dataman.ui.schema;

import java.util.Map;

import t3.utils.state.SimpleState;

/** Saved state of the schema explorer, kept under its own type by StateRegistry. */
public class SchemaExplorerState extends SimpleState {

    public SchemaExplorerState() {
    }

    public SchemaExplorerState(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "SchemaExplorerState";
    }
}
