/*
 * Operator column labels: a stage row shows its operator, while child line rows show the inherited
 * empty group label.
 */
package t3.dataman.aggregation;

class OperatorLabelProvider extends StageColumnLabelProvider {
    final PipelineFlowPanel owner;

    OperatorLabelProvider(PipelineFlowPanel owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public String getStageLabel(StageEntry stage) {
        return stage.getOperator();
    }
}
