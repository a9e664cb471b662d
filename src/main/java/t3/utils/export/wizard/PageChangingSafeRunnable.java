/*
 * Wraps one page-changing listener call in a SafeRunnable, so an exception from the listener is
 * handled by SafeRunnable. A listener can veto the page change through the event's doit flag.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.util.SafeRunnable;

class PageChangingSafeRunnable extends SafeRunnable {

    final IPageChangingListener listener;
    final PageChangingEvent event;
    final ExportDialog owner;

    PageChangingSafeRunnable(ExportDialog owner,
                             IPageChangingListener listener, PageChangingEvent event) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.event = event;
    }

    public void run() {
        // Any veto the listener sets on the event stays on that shared event object for the caller
        // to check.
        this.listener.handlePageChanging(this.event);
    }
}
