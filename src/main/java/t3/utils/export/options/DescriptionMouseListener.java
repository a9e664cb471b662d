/*
 * Lets a press on an option's description label select that option, by calling each consumer
 * registered on the owning RadioOption.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DescriptionMouseListener extends MouseAdapter {

    final RadioOption owner;

    DescriptionMouseListener(RadioOption owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Only button 1, the primary button, counts; presses with other buttons are ignored.
        if (e.button == 1) {
            for (Consumer listener : (List<Consumer>) owner.listeners) {
                listener.accept(owner);
            }
        }
    }
}
