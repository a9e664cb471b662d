/*
 * Fourth pipeline-flow column: shows whether a stage is included in or excluded from the pipeline,
 * based on isEnabled; child line rows stay blank.
 */
package t3.dataman.aggregation;

class IncludedLabelProvider extends StageColumnLabelProvider {
    final PipelineFlowPanel owner;

    IncludedLabelProvider(PipelineFlowPanel owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageLabel(StageEntry stage) {
        return stage.isEnabled() ? "Included in the pipeline" : "Excluded from the pipeline";
    }
}
