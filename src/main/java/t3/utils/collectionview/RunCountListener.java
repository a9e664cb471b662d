package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Counts the documents of the query (the run menu's count(...) item).
 */
class RunCountListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    RunCountListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.runCount();
    }
}
