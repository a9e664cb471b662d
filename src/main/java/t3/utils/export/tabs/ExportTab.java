/*
 * Persisted state record for the export tab. Its type tag and version identify the stored map, and
 * createStorage builds the live ExportUnitsTab controller from this state and the given
 * parameters.
 */
package t3.utils.export.tabs;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

/**
 * Persisted state of the export tab.
 */
public class ExportTab extends State {

    public ExportTab() {
    }

    public ExportTab(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ExportTab";
    }

    public ExportUnitsTab createController(Parameters parameters) {
        return new ExportUnitsTab(this, parameters);
    }

    @Override
    public Stateful createStorage(Parameters parameters) {

        return createController(parameters);
    }
}
