/*
 * Forwards a radio button selection to each consumer registered on the owning RadioOption, passing
 * that option, so selecting the button notifies its RadioGroup.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {

    final RadioOption owner;

    ButtonSelectionListener(RadioOption option) {
        this.owner = option;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Consumer listener : (List<Consumer>) owner.listeners) {
            listener.accept(owner);
        }
    }
}
