/*
 * Container that makes its registered RadioOption widgets act as one exclusive choice: each option
 * registers itself on construction, and a shared handler clears every registered option before
 * selecting the one that fired.
 */
package t3.utils.export.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class RadioGroup extends Composite {

    private List items = new ArrayList<>();
    /**
     * Clearing all items first and then selecting the firing option leaves only that option
     * checked among the registered items.
     */
    private Consumer selectionHandler = (Consumer<RadioOption>) option -> {
        for (RadioOption item : (List<RadioOption>) items) {
            item.setSelection(false);
        }
        option.setSelection(true);
    };

    public RadioGroup(Composite parentComposite, int swtStyleBits) {
        super(parentComposite, swtStyleBits);
        createContents(parentComposite);
    }

    private void createContents(Composite parentComposite) {
        Composite container = this;
        container.setLayout(LayoutBuilder.newBuilder()
                .margins(20, 20)
                .create()
        );
        container.setLayoutData(LayoutDataBuilder.newBuilder()
                .align(4, 4)
                .grab(true, false)
                .create()
        );
    }

    void register(RadioOption item) {
        items.add(item);
        // Subscribes the group's shared handler to this option's button-selection and
        // description-press events.
        item.onSelect((Consumer<RadioOption>) selectionHandler::accept);
    }
}
