/*
 * On every edit of the name field it marks the tab unsaved and puts the validator's message in the
 * field's tooltip, clearing the tooltip when the name is valid.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.widgets.FunctionNameValidator;

class NameChangeListener implements ModifyListener {
	FunctionNameValidator validator;
	final FunctionTab tab;
	
	NameChangeListener(FunctionTab owner) {
		this.tab = owner;
		this.validator = new FunctionNameValidator();
	}
	
	@Override public void modifyText(ModifyEvent e) {
		tab.setUnsaved(true);
		// The validator checks the trimmed name, and a null message means the name is accepted.
		String msg = validator.isValid(tab.getFunctionName());
		if (msg != null) {
			tab.nameInput.setToolTipText(msg);
		} else {
			tab.nameInput.setToolTipText("");
		}
	}
}
