/*
 * Menu entry that passes the target Menu to a caller-supplied Consumer, letting it add arbitrary
 * items during addTo.
 */
package t3.dataman.ui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

class ConsumerMenuEntry
        implements MenuEntry {

    private final Consumer action;

    public ConsumerMenuEntry(Consumer action) {
        this.action = action;
    }

    @Override
    public void addTo(Menu menu) {
        action.accept(menu);
    }

}
