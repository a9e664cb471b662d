/*
 * Persisted form of a ViewTab. It reports type ViewTab at default version 1, and createStorage,
 * through createTab, rebuilds the tab with ViewTab's restore constructor from these values and the
 * given parameters.
 */
package t3.dataman.ui;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class ViewTabState extends State {
    public ViewTabState() {
        super();
    }

    public ViewTabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ViewTab";
    }

    public ViewTab createTab(Parameters params) {
        return new ViewTab(this, params);
    }

    @Override
    public Stateful createStorage(Parameters params) {
        return createTab(params);
    }
}
