/*
 * Selection listener for the driver page's download link, which opens the stored address in the
 * default program.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class DownloadLinkListener extends SelectionAdapter {

    final String url;
    final JdbcDriverPage owner;

    DownloadLinkListener(final JdbcDriverPage owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // e.text holds the clicked anchor's href, so any other anchor in the same Link widget does
        // nothing.
        if (e.text.equals(url)) {
            Program.launch(url);
        }
    }
}
