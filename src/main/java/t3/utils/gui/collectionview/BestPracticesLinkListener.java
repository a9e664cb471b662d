/*
 * Selection listener for the UUID page's help link: on a click it passes the clicked anchor's
 * href, carried in e.text, to the platform's default program.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class BestPracticesLinkListener extends SelectionAdapter {

    final UuidEncodingPage owner;

    BestPracticesLinkListener(final UuidEncodingPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(e.text);
    }
}
