/*
 * Wraps a ComparisonResult as a task unit whose saved form holds only the comparison configs and
 * the optional source and target connection ids. fromMap builds a new ComparisonResult by turning
 * each readable config into a TreeDiffPair and setting the ids that are present. Nothing else from
 * the earlier result survives the round trip.
 */
package t3.utils.export.units2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.compare.core.ComparisonConfig;
import t3.compare.result.ComparisonResult;
import t3.diff.view.TreeDiffPair;
import app.task.ExportUnit;

public class ComparisonUnit extends ExportUnit {


    private static final String VERSION = "1.0.0";

    private ComparisonResult comparison;

    public ComparisonUnit(ComparisonResult comparison) {
        this.comparison = comparison;
    }

    public ComparisonResult getComparison() {
        return comparison;
    }

    public UUID getSourceConnectionId() {
        return comparison.getSourceConnectionId();
    }

    public UUID getTargetConnectionId() {
        return comparison.getTargetConnectionId();
    }

    @Override
    public Map toMap() {
        // LinkedHashMap keeps the keys in insertion order: VERSION, type, the ids, then the
        // configs.
        Map export = new LinkedHashMap();
        // Written under the uppercase key VERSION, which fromMap does not check.
        export.put("VERSION", VERSION);
        export.put("type", "DCSUnit");

        // Ids are written only when set, and fromMap sets them only when their keys exist.
        if (comparison.getSourceConnectionId() != null) {
            export.put("sourceConnectionId", comparison.getSourceConnectionId().toString());
        }
        if (comparison.getTargetConnectionId() != null) {
            export.put("targetConnectionId", comparison.getTargetConnectionId().toString());
        }
        List compIdLists = new ArrayList();
        for (ComparisonConfig config : (List<ComparisonConfig>) comparison.getComparisonConfigs()) {
            compIdLists.add(config.toMap());
        }
        export.put("comparisonConfigs", compIdLists);
        return export;
    }

    public static ComparisonUnit fromMap(Map m) {
        ComparisonResult result = new ComparisonResult();

        List treeDiffPairs = new ArrayList();

        // configs that cannot be read are skipped
        for (Map compId : (List<Map>) m.get("comparisonConfigs")) {
            ComparisonConfig comp = ComparisonConfig.fromMap(compId);
            if (comp != null) {
                treeDiffPairs.add(new TreeDiffPair(comp));
            }
        }
        result.setDiffPairs(treeDiffPairs);

        if (m.containsKey("sourceConnectionId")) {
            // UUID.fromString throws IllegalArgumentException on a malformed id.
            result.setSourceConnectionId(UUID.fromString((String) m.get("sourceConnectionId")));
        }
        if (m.containsKey("targetConnectionId")) {
            result.setTargetConnectionId(UUID.fromString((String) m.get("targetConnectionId")));
        }

        return new ComparisonUnit(result);
    }

    @Override
    public String getSummary() {
        // The summary comes entirely from the wrapped result.
        return comparison.getSummary();
    }
}
