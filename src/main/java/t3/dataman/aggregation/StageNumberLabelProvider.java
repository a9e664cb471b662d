/*
 * Stage number column: each stage row shows stage.describe(false), and child line rows stay blank.
 */
package t3.dataman.aggregation;

class StageNumberLabelProvider extends StageColumnLabelProvider {
    final PipelineFlowPanel owner;

    StageNumberLabelProvider(PipelineFlowPanel owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageLabel(StageEntry stage) {
        return stage.describe(false);
    }
}
