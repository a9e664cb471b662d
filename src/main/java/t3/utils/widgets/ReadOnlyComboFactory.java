/*
 * Factory for a flat drop-down Combo whose text cannot be typed, only chosen from its list;
 * createWidget delegates to createCombo, and an instance serves as ControlFactory.READ_ONLY_COMBO.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

final class ReadOnlyComboFactory extends ControlFactory {

	/**
	 * Create a flat read-only combo widget.
	 * 
	 * @return combo
	 */
	public Combo createCombo(Composite parent) {
		return new Combo(parent, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createCombo(parent);
	}

}
