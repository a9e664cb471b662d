/*
 * Factory producing an editable flat drop-down Combo; createWidget simply delegates to
 * createCombo, and an instance serves as ControlFactory.COMBO.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

final class ComboFactory extends ControlFactory {

	/**
	 * Create a flat drop-down combo widget.
	 * 
	 * @return combo
	 */
	public Combo createCombo(Composite parent) {
		return new Combo(parent, SWT.FLAT | SWT.DROP_DOWN);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createCombo(parent);
	}

}
