package t3.dataman.ui;

import org.eclipse.swt.widgets.Menu;

/**
 * Something that adds itself to a menu; entries are added in section order.
 */
interface MenuEntry {

    void addTo(Menu menu);
}
