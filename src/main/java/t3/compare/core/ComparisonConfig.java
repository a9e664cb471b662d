package t3.compare.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * How two collections are compared: the source and target namespaces, how their documents are
 * matched (on _id or on match fields), which fields are compared, in batches of what size, and
 * how numbers, field order and arrays are compared. The match fields are kept while matching on
 * _id, so switching back brings them back; {@link #getKeyFields()} gives the fields in use.
 */
public class ComparisonConfig {

    public static final int DEFAULT_BATCH_SIZE = 1000;

    public static final double DEFAULT_FUZZY_TOLERANCE = 1e-6;

    private final Namespace source;
    private final Namespace target;
    private boolean unordered;
    private FieldList compareFields;
    private CompareMode compareMode;
    private FieldList ignoredFields;
    private FieldList matchFields;
    private boolean matchOnId;
    private int batchSize;
    private boolean treatNumbersEqual;
    private boolean strictOrder;
    private boolean fuzzyDoubles;
    private double fuzzyTolerance = DEFAULT_FUZZY_TOLERANCE;

    public ComparisonConfig(Namespace source, Namespace target, boolean unordered, FieldList fields, CompareMode compareMode,
            FieldList ignoredFields, FieldList keyFields) {
        this(source, target, unordered, fields, compareMode, ignoredFields, keyFields, DEFAULT_BATCH_SIZE, true, false, 0);
    }

    /**
     * @param unordered arrays are equal when they hold the same elements in any order
     * @param keyFields the match fields; none means matching on _id
     * @param strictTypes Int32, Int64 and Double values of the same number differ
     * @param strictOrder documents with the same fields in another order differ
     * @param threshold the relative difference up to which two doubles are equal; 0 compares them
     *            exactly
     */
    public ComparisonConfig(Namespace source, Namespace target, boolean unordered, FieldList fields, CompareMode compareMode,
            FieldList ignoredFields, FieldList keyFields, int batchSize, boolean strictTypes, boolean strictOrder, double threshold) {
        this.source = source;
        this.target = target;
        this.unordered = unordered;
        this.compareFields = fields == null ? new FieldList() : fields;
        this.compareMode = compareMode == null ? CompareMode.ALL_FIELDS : compareMode;
        this.ignoredFields = ignoredFields == null ? new FieldList() : ignoredFields;
        this.matchFields = keyFields == null ? new FieldList() : keyFields;
        this.matchOnId = this.matchFields.isEmpty();
        this.batchSize = batchSize;
        this.treatNumbersEqual = !strictTypes;
        this.strictOrder = strictOrder;
        this.fuzzyDoubles = threshold > 0;
        if (threshold > 0) {
            this.fuzzyTolerance = threshold;
        }
    }

    public Namespace getSource() {
        return source;
    }

    public Namespace getTarget() {
        return target;
    }

    public boolean isUnordered() {
        return unordered;
    }

    public FieldList getFields() {
        return compareFields;
    }

    public FieldList getCompareFields() {
        return compareFields;
    }

    public void setCompareFields(FieldList compareFields) {
        this.compareFields = compareFields;
    }

    public CompareMode getCompareMode() {
        return compareMode;
    }

    public void setCompareMode(CompareMode compareMode) {
        this.compareMode = compareMode;
    }

    public FieldList getIgnoredFields() {
        return ignoredFields;
    }

    public void setIgnoredFields(FieldList ignoredFields) {
        this.ignoredFields = ignoredFields;
    }

    public FieldList getMatchFields() {
        return matchFields;
    }

    public void setMatchFields(FieldList matchFields) {
        this.matchFields = matchFields;
    }

    /** The fields documents are matched on: none while matching on _id. */
    public FieldList getKeyFields() {
        return matchOnId ? new FieldList() : matchFields;
    }

    public boolean isMatchOnId() {
        return matchOnId;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.matchOnId = matchOnId;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isTreatNumbersEqual() {
        return treatNumbersEqual;
    }

    public void setTreatNumbersEqual(boolean treatNumbersEqual) {
        this.treatNumbersEqual = treatNumbersEqual;
    }

    public boolean isStrictTypes() {
        return !treatNumbersEqual;
    }

    public boolean isStrictOrder() {
        return strictOrder;
    }

    public boolean isFuzzyDoubles() {
        return fuzzyDoubles;
    }

    public void setFuzzyDoubles(boolean fuzzyDoubles) {
        this.fuzzyDoubles = fuzzyDoubles;
    }

    public void setFuzzyTolerance(double fuzzyTolerance) {
        this.fuzzyTolerance = fuzzyTolerance;
    }

    /** The relative tolerance of double comparisons; 0 when they are exact. */
    public double getThreshold() {
        return fuzzyDoubles ? fuzzyTolerance : 0;
    }

    /** True when the comparison was set up from two items of the collection trees. */
    public boolean hasBothItems() {
        return false;
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("source", source.toMap());
        map.put("target", target.toMap());
        map.put("matchOnId", matchOnId);
        map.put("matchFields", matchFields.toList());
        map.put("compareMode", compareMode.name());
        map.put("compareFields", compareFields.toList());
        map.put("ignoredFields", ignoredFields.toList());
        map.put("batchSize", batchSize);
        map.put("treatNumbersEqual", treatNumbersEqual);
        map.put("fuzzyDoubles", fuzzyDoubles);
        map.put("fuzzyTolerance", fuzzyTolerance);
        map.put("unordered", unordered);
        map.put("strictOrder", strictOrder);
        return map;
    }

    /**
     * The comparison stored in the map, or null when the map cannot be read.
     */
    public static ComparisonConfig fromMap(Map map) {
        try {
            ComparisonConfig config = new ComparisonConfig(Namespace.fromMap((Map) map.get("source")), Namespace.fromMap((Map) map.get("target")),
                    (boolean) map.get("unordered"), FieldList.fromList((List<Map>) map.get("compareFields")),
                    CompareMode.valueOf((String) map.get("compareMode")), FieldList.fromList((List<Map>) map.get("ignoredFields")),
                    FieldList.fromList((List<Map>) map.get("matchFields")), (int) map.get("batchSize"), !(boolean) map.get("treatNumbersEqual"),
                    (boolean) map.get("strictOrder"), 0);
            config.setMatchOnId((boolean) map.get("matchOnId"));
            config.setFuzzyDoubles((boolean) map.get("fuzzyDoubles"));
            config.setFuzzyTolerance((double) map.get("fuzzyTolerance"));
            return config;
        } catch (RuntimeException e) {
            Logger.error(e, "Cannot read a comparison");
            return null;
        }
    }
}
