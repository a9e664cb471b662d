package t3.dataman.index;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class IndexTabType extends State {

    @Override
    public int defaultVersion() {

        // Version 1 is the default state version for index tabs.
        return 1;
    }

    @Override
    public String getType() {

        return "IndexTab";
    }

    public IndexTabType() {

    }

    public IndexTabType(Map map) {

        super(map);
    }

    public IndexEditor createTab(Parameters parameters) {

        return new IndexEditor(this, parameters);
    }

    /**
     * Stores a reference to the state of a part of the editor (info bar, index, collation) under
     * that part's own key.
     */
    public void addState(Stateful part) {

        save(part);
    }

    @Override
    public Stateful createStorage(Parameters parameters) {

        // Restoring this state creates a new IndexEditor from the given parameters.
        return createTab(parameters);
    }
}
