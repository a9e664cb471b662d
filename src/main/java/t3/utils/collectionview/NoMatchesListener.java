/*
 * Shows the given label only while the model has no selected item, re-evaluated on every selection
 * change, and hides it once an item is selected.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Label;

class NoMatchesListener implements QueryViewListener {

    final QueryPreviewDialog owner;
    final Label noMatchLabel;

    NoMatchesListener(QueryPreviewDialog owner, Label noMatchLabel) {
        this.owner = owner;
        this.noMatchLabel = noMatchLabel;
    }

    @Override
    public void onSelectionChanged() {
        noMatchLabel.setVisible(owner.model.getSelected() == null);
    }
}
