/*
 * Represents one stage of an aggregation pipeline: a 1-based stage number, an operator, a
 * specification text and enabled and failedRestore flags. Each setter stores its value and then
 * calls saveState(), and setSpecification also rebuilds the list of StageLine objects, one per
 * newline-separated line. toMap writes the five fields into a StageEntryMap under fixed keys, and
 * the package-private constructor reads the same keys back, so captureState and
 * StageEntryMap.createStorage round-trip an entry. Entries are built through create, which also
 * calls initialize(), or through the public three-argument constructor.
 */
package t3.dataman.aggregation;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;

public final class StageEntry implements Stateful {
    /**
     * 1-based position in the pipeline. It is public and writable, so writes made directly to it
     * skip the saveState() call that the setters make.
     */
    public int stageNum;
    private String operator;
    private boolean enabled;
    /**
     * Stored and saved with the other fields, but left out of equals and hashCode, as is lines.
     */
    private boolean failedRestore;
    private String specification;
    /**
     * Raw list of StageLine, replaced on each setSpecification call; getLines returns this list
     * itself.
     */
    private List lines;
    /**
     * Same string that StageEntryMap.getType returns.
     */
    private static final String TYPE_NAME = "StageEntry";

    /**
     * Unlike the public three-argument constructor, this factory calls initialize() on the new
     * entry before returning it.
     */
    public static StageEntry create(int stageNum, String operator, String specification, boolean enabled, boolean failedRestore) {
        StageEntry stageEntry = new StageEntry(stageNum, operator, specification, enabled, failedRestore);
        stageEntry.initialize();
        return stageEntry;
    }

    private StageEntry(int stageNum, String operator, String specification, boolean enabled, boolean failedRestore) {
        this.stageNum = stageNum;
        this.operator = operator;
        this.failedRestore = failedRestore;
        // specification must not be null, because setSpecification trims it and would throw
        // NullPointerException.
        setSpecification(specification);
        this.enabled = enabled;
    }

    public StageEntry(int stageNum, String operator, String specification) {
        this(stageNum, operator, specification, true, false);
    }

    /**
     * Reads the keys that toMap writes; stageNum, enabled and failedRestore must be present and
     * non-null, since unboxing a null here throws NullPointerException.
     */
    StageEntry(StageEntryMap state, Parameters parameters) {
        this(
            (Integer) state.get("stageNum"),
            (String) state.get("operator"),
            (String) state.get("specification"),
            (Boolean) state.get("enabled"),
            (Boolean) state.get("failedRestore")
        );
    }

    /**
     * Stage 3 disabled gives "Stage 3 [disabled]" when verbose and just "3" otherwise; the
     * disabled marker only appears in verbose text.
     */
    public String describe(boolean verbose) {
        StringBuilder stringBuilder = new StringBuilder();
        if (verbose) {
            stringBuilder.append("Stage ");
        }
        stringBuilder.append(stageNum);
        if (!enabled && verbose) {
            stringBuilder.append(" [disabled]");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StageEntry that = (StageEntry) o;
        if (enabled != that.enabled) return false;
        if (stageNum != that.stageNum) return false;
        if (operator != null ? !operator.equals(that.operator) : that.operator != null) return false;
        return specification != null ? specification.equals(that.specification) : that.specification == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields equals compares; for stage 3, enabled, null operator and
        // specification: 3, then 31*3+1=94, then 31*94=2914, then 31*2914=90334.
        int result = stageNum;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (operator != null ? operator.hashCode() : 0);
        result = 31 * result + (specification != null ? specification.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "StageEntry{" +
                "stageNum=" + stageNum +
                ", operator='" + operator + '\'' +
                ", specification='" + specification + '\'' +
                '}';
    }

    public String getSpecification() {
        return specification;
    }

    /**
     * Collapses every run of whitespace to one space after trimming, so "  { a:\n   1 } " becomes
     * "{ a: 1 }"; null stays null.
     */
    public String getNormalizedSpecification() {
        if (specification != null) {
            return specification.trim().replaceAll("\\s+", " ");
        }
        return null;
    }

    /**
     * Splits on "\n" only after trimming, so leading and trailing blank lines are dropped,
     * "a\n\nb" gives three lines with an empty middle one, and a "\r" before a newline stays in
     * the line text.
     */
    public void setSpecification(String specification) {
        this.specification = specification;
        lines = new ArrayList();
        Splitter.on("\n").split(specification.trim()).forEach(s -> lines.add(new StageLine(this, this, s)));
        saveState();
    }

    public List<StageLine> getLines() {
        return lines;
    }

    public int getStageNum() {
        return stageNum;
    }

    /**
     * Stage 1 maps to index 0; the static overload applies the same rule to a bare stage number.
     */
    public int getIndex() {
        return stageNum - 1;
    }

    public static int getIndex(int stageNum) {
        return stageNum - 1;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
        saveState();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        saveState();
    }

    public boolean isFailedRestore() {
        return failedRestore;
    }

    public void setFailedRestore(boolean failedRestore) {
        this.failedRestore = failedRestore;
        saveState();
    }

    /**
     * Keys must stay in step with those read by the StageEntryMap constructor of this class.
     */
    public StageEntryMap toMap() {
        StageEntryMap map = new StageEntryMap();
        map.set("stageNum", stageNum);
        map.set("operator", operator);
        map.set("enabled", enabled);
        map.set("specification", specification);
        map.set("failedRestore", failedRestore);
        return map;
    }

    /**
     * A reference to the saved state of this entry, stored in the aggregation's state.
     */
    public Map<String, Object> toStateMap(State parent) {
        return createRef(parent);
    }

    /**
     * The stage as it is written in a pipeline, e.g. "{ $match: { a: 1 } }"; with verbose it is
     * preceded by a comment line naming the stage, e.g. "// Stage 3 [disabled]".
     */
    public String toScriptText(boolean verbose) {
        String text = "{ " + operator + ": " + specification + " }";
        return verbose ? "// " + describe(true) + "\n" + text : text;
    }

    @Override
    public State captureState() {
        // Saves the same map toMap builds, so restoring it through StageEntryMap.createStorage
        // yields an equal entry.
        return toMap();
    }
}
