package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// Key listener of the weights table - Delete removes the selected weight
class WeightsKeyListener extends KeyAdapter {

    final IndexEditor owner;

    WeightsKeyListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.keyCode == SWT.DEL && owner.weightsTable.isEnabled()) {
            owner.removeSelectedWeight();
        }
    }
}
