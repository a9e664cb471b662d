/*
 * Results view for a StageOutputPanel, built on AggregationStagePanel, that links back to its
 * owning panel. It hands the key-binding registry to the owner's onPlanReady hook, appends the
 * stage's items to the inherited context menu, and calls the owner's onResultsReady hook after a
 * selection is cleared. Because the super constructor creates the key bindings before owner is
 * assigned, the registry is forwarded from the constructor instead of from createKeyBindings on
 * that first call.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.collectionview.SearchHost;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.ContextMenu;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.ViewConfig;

class ResultsPanel extends AggregationStagePanel {
    final StageOutputPanel owner;

    /**
     * owner and parent are separate parameters; StageOutputPanel.showResults passes itself for
     * both.
     */
    ResultsPanel(StageOutputPanel owner, Composite parent, AggregateQuery request, Cursor cursor, SearchHost host, AggregationComposite aggregationComposite, Runnable refresh, ViewConfig settings, int pageSize) {
        super(parent, request, cursor, host, aggregationComposite, refresh, settings, pageSize);
        this.owner = owner;
        // The super constructor built the bindings before the owner was set.
        owner.onPlanReady(keyBindings);
    }

    @Override
    protected void populateContextMenu(Menu menu, ContextMenu contextMenu) {
        super.populateContextMenu(menu, contextMenu);
        // The separator divides the inherited items from the stage-specific ones added next.
        new MenuItem(menu, SWT.SEPARATOR);
        AggregationStageTab.fillContextMenu(menu, controller, owner.stage);
    }

    @Override
    protected ActionRegistry createKeyBindings() {
        ActionRegistry actionRegistry = super.createKeyBindings();
        // The owner can add bindings before the registry is returned (once it is set).
        if (owner != null) {
            owner.onPlanReady(actionRegistry);
        }
        return actionRegistry;
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // The inherited clear runs first, so the owner's hook sees the cleared selection;
        // StageOutputPanel's own hook is empty.
        owner.onResultsReady();
    }
}
