/*
 * Stage output panel that also belongs to an AggregationStageTab and shows a label as its
 * placeholder. It registers keys that act on the stage through the host: F6 runs its input, F7
 * runs its output, F8 moves it down and Shift+F8 moves it up. Once results arrive, it tells the
 * tab which side holds it.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.ActionRegistry;

class StageEditorItem extends StageOutputPanel {

    /**
     * Placeholder text; a null label gives an empty placeholder.
     */
    final String label;

    /**
     * Written to the tab's visibleSide when this item's results are ready.
     */
    final int index;

    final AggregationStageTab parent;

    StageEditorItem(
            final AggregationStageTab parent,
            Composite   parentComp,
            AggregationComposite owner,
            final StageEntry stageEntry,
            int     style,
            Runnable onRefresh,
            Runnable onReload,
            final String lbl, final int index) {

        super(parentComp,owner,stageEntry,style, onRefresh,onReload);

        this.parent = parent;
        this.label = lbl;
        this.index = index;
        // The super constructor built the placeholder before the label was set; it is built again
        // with the label.
        showPlaceholder();
    }

    @Override
    protected String getPlaceholderMessage() {
        // The placeholder shows the label passed at construction (empty while the super
        // constructor runs).
        return this.label == null ? "" : this.label;
    }

    @Override
    protected StageEntry getStage()
    {
        return stage;
    }

    @Override
    protected void onPlanReady(final ActionRegistry publicActions) {

        super.onPlanReady(publicActions);

        // The stage index is read when the key is pressed, not when the action is registered.
        publicActions.key(SWT.F6)
                .action(() -> host.runInputStage(stage.getIndex())
                );

        publicActions.key(SWT.F7)
                .action(() -> host.runOutputStage(stage.getIndex())
                );

        publicActions.key(SWT.F8)
                .action(() -> host.moveStageDown(stage, true)
                );

        publicActions.key(SWT.SHIFT, SWT.F8)
                .action(() -> host.moveStageUp(stage, true)
                );

    }

    @Override
    protected void onResultsReady() {
        parent.visibleSide = this.index;
    }
}
