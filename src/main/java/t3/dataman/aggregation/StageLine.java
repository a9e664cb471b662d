/*
 * Holds one text line of a stage's specification together with references to the entry it came
 * from.
 */
package t3.dataman.aggregation;

public class StageLine {
    public StageEntry stage;
    public String line;

    final StageEntry owner;

    /**
     * StageEntry.setSpecification passes the same entry as both owner and stageEntry.
     */
    public StageLine(StageEntry owner, StageEntry stageEntry, String line) {
        this.owner = owner;
        stage = stageEntry;
        this.line = line;
    }
}
