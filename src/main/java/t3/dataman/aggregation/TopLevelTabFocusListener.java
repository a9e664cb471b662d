/*
 * Whenever the widget it listens to gains focus, records the top-level tab as the owner's current
 * focus area.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class TopLevelTabFocusListener extends FocusAdapter {
	final AggregationComposite owner;

	TopLevelTabFocusListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
	}
}
