package t3.compare.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * The outcome of comparing the two collections of one configuration: the _id values of the
 * documents that differ (source and target _id of each matched pair), and of those found only in
 * the source or only in the target. A document without _id is listed with null.
 */
public class ComparisonResult {

    private final ComparisonConfig config;
    private final List<Pair> differences = new ArrayList<>();
    private final List<Object> sourceOnly = new ArrayList<>();
    private final List<Object> targetOnly = new ArrayList<>();
    private long matchedCount;
    private String error;

    public ComparisonResult(ComparisonConfig config) {
        this.config = config;
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public List<Pair> getDifferences() {
        return differences;
    }

    public List<Object> getSourceOnly() {
        return sourceOnly;
    }

    public List<Object> getTargetOnly() {
        return targetOnly;
    }

    /** The number of source documents that have a matching target document. */
    public long getMatchedCount() {
        return matchedCount;
    }

    public void setMatchedCount(long matchedCount) {
        this.matchedCount = matchedCount;
    }

    /** Why the comparison failed, or null. */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** E.g. "2 differing, 1 only in source, 0 only in target". */
    public String getSummary() {
        if (error != null) {
            return "Failed: " + error;
        }
        return differences.size() + " differing, " + sourceOnly.size() + " only in source, " + targetOnly.size() + " only in target";
    }
}
