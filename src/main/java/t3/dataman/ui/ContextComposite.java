/*
 * Composite that stores a State given at construction and returns that same object from
 * captureState. initialize runs only after the field has been assigned.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.State;
import t3.utils.widgets.tabs.BaseComposite;

public final class ContextComposite extends BaseComposite {

    private final State context;

    public ContextComposite(Composite parent, State context) {
        super(parent, SWT.NONE);
        this.context = context;
        initialize();
    }

    @Override
    public final State captureState() {
        return context;
    }

}
