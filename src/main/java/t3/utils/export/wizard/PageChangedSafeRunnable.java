/*
 * Wraps one page-changed listener call in a SafeRunnable. An exception from the listener is then
 * dealt with by SafeRunnable's handling instead of propagating to the caller.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;

class PageChangedSafeRunnable extends SafeRunnable {
    final IPageChangedListener listener;
    final PageChangedEvent event;
    final ExportDialog owner;

    PageChangedSafeRunnable(ExportDialog owner, IPageChangedListener listener,
                            PageChangedEvent event) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.event = event;
    }

    public void run() {
        // The event is captured at construction, so the listener gets the event that existed when
        // this runnable was built.
        this.listener.pageChanged(this.event);
    }
}
