/*
 * Factory and saved state for aggregation stage tabs: it reports the type "AggregationStageTab"
 * and default version 1, and both createTab and createStorage build a new AggregationStageTab that
 * receives this factory and the given parameters.
 */
package t3.dataman.aggregation;

import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class AggregationStageFactory extends State {
    private static final String EDITOR_WEIGHT_KEY = "editorWeight";
    private static final String RESULTS_WEIGHT_KEY = "resultsWeight";
    private static final String INPUT_WEIGHT_KEY = "inputWeight";
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
    private static final String EXPAND_STATE_KEY = "expandState";

    public AggregationStageFactory() {
    }

    /**
     * Restores the state from a saved memento map through State's constructor.
     */
    public AggregationStageFactory(Map memento) {
        super(memento);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationStageTab";
    }

    public AggregationStageTab createTab(Parameters h) {
        return new AggregationStageTab(this, h);
    }

    @Override
    public Stateful createStorage(Parameters h) {
        return this.createTab(h);
    }
}
