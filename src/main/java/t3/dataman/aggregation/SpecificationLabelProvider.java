/*
 * Specification column: a collapsed stage row shows its normalized specification, an expanded one
 * shows nothing, and its child rows show their own line text instead.
 */
package t3.dataman.aggregation;

class SpecificationLabelProvider extends StageColumnLabelProvider {
    final PipelineFlowPanel owner;

    SpecificationLabelProvider(PipelineFlowPanel owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageLabel(StageEntry stage) {
        return !owner.treeViewer.getExpandedState(stage) ? stage.getNormalizedSpecification() : null;
    }

    @Override
    public String getGroupLabel(StageLine line) {
        return line.line;
    }
}
