/*
 * Persisted state record for an aggregation view, typed "AggregationComposite" at version 1, that
 * can store the options panel's collation and rebuild the view from itself plus Parameters.
 */
package t3.dataman.aggregation;

import java.util.Map;

import t3.dataman.ui.CollationPanel;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public class AggregationCompositeDescriptor extends State {

    public AggregationCompositeDescriptor() {}

    public AggregationCompositeDescriptor(Map<String, Object> source) {
        super(source);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationComposite";
    }

    /**
     * Stores the collation of the options panel as JSON text (nothing when none is set).
     */
    public void saveCollation(CollationPanel panel) {
        panel.getCollation().ifPresent(collation -> set("collation", collation.toJson()));
    }

    public AggregationComposite createComposite(Parameters parameters) {
        return new AggregationComposite(this, parameters);
    }

    @Override
    public Stateful createStorage(Parameters parameters) {
        // Restoring state goes through createComposite, so both entry points build the same
        // AggregationComposite.
        return createComposite(parameters);
    }
}
