/*
 * Selection listener attached to the level button of a StageOutputPanel; a click runs that panel's
 * runAction.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OutputRunListener extends SelectionAdapter {
    final StageOutputPanel owner;

    OutputRunListener(StageOutputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // runAction may be null, in which case the click does nothing.
        if (owner.runAction != null) {
            owner.runAction.run();
        }
    }
}
