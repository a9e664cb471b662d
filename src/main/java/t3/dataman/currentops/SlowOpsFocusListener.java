package t3.dataman.currentops;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Leaving the slow operations threshold combo applies the number typed into it.
 */
class SlowOpsFocusListener extends FocusAdapter {
	final CurrentOperationsTab tab;

	SlowOpsFocusListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void focusLost(FocusEvent event) {
		tab.setSlowOpsFromText(tab.slowOpsThresholdCombo.getText());
		if (tab.showSlowOpsButton.getSelection()) {
			tab.refresh();
		}
	}
}
