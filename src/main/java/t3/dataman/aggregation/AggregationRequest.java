/*
 * Holds a collection name, a pipeline list and an options map exactly as passed in; the fields
 * keep the caller's objects, so later changes to them show through the getters.
 */
package t3.dataman.aggregation;

import java.util.List;
import java.util.Map;

public class AggregationRequest {
    private String collectionName;
    private List pipeline;
    private Map options;

    public AggregationRequest(String collectionName, List pipeline, Map options) {
        this.collectionName = collectionName;
        this.pipeline = pipeline;
        this.options = options;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public List<StageEntry> getPipeline() {
        return pipeline;
    }

    public Map getOptions() {
        return options;
    }
}
