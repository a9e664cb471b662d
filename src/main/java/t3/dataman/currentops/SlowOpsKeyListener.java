package t3.dataman.currentops;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the slow operations threshold combo applies the number typed into it.
 */
class SlowOpsKeyListener extends KeyAdapter {
	final CurrentOperationsTab tab;

	SlowOpsKeyListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
			tab.setSlowOpsFromText(tab.slowOpsThresholdCombo.getText());
			if (tab.showSlowOpsButton.getSelection()) {
				tab.refresh();
			}
		}
	}
}
