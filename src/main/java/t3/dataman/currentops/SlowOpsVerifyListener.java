package t3.dataman.currentops;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * The slow operations threshold combo takes digits only, besides its own "n sec" labels.
 */
class SlowOpsVerifyListener implements VerifyListener {
	final CurrentOperationsTab tab;

	SlowOpsVerifyListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void verifyText(VerifyEvent event) {
		event.doit = event.text.matches("\\d*( sec)?");
	}
}
