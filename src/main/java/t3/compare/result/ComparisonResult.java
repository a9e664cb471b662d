package t3.compare.result;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.compare.core.ComparisonConfig;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;

/**
 * A data comparison between two connections: the saved source and target connection, the pairs
 * of collections to compare (each a {@link ComparisonConfig}) and, once compared, the outcome of
 * each pair. Views of the comparison listen for new outcomes.
 */
public class ComparisonResult {

    private UUID sourceConnectionId;
    private UUID targetConnectionId;
    private List<ComparisonConfig> diffPairs = new ArrayList<>();
    private List<t3.compare.core.ComparisonResult> results = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    /** The pairs of collections, in the order they are compared. */
    public List<ComparisonConfig> getComparisonConfigs() {
        return diffPairs;
    }

    public void setDiffPairs(List diffPairs) {
        this.diffPairs = new ArrayList<>(diffPairs);
        this.results = new ArrayList<>();
    }

    /** The outcome of each pair of the last comparison, in the order of the pairs. */
    public List<t3.compare.core.ComparisonResult> getResults() {
        return results;
    }

    /** Takes the outcomes of a comparison and tells the listeners. */
    public void setResults(List<t3.compare.core.ComparisonResult> results) {
        this.results = new ArrayList<>(results);
        listeners.forEach(Runnable::run);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("Source Connection: ").append(connectionName(sourceConnectionId)).append("\n");
        sb.append("Target Connection: ").append(connectionName(targetConnectionId)).append("\n");
        for (ComparisonConfig pair : diffPairs) {
            sb.append("\n").append(pair.getSource()).append(" \u2192 ").append(pair.getTarget());
        }
        return sb.toString();
    }

    private static String connectionName(UUID id) {
        Connection2 connection = ConnectionManager2.getInstance().getConnection(id);
        return connection == null ? "<Connection not found>" : connection.getDisplayName();
    }
}
