/*
 * Check option tied to a RestoreOptionsPage; its label gets the argument name appended, e.g. "Drop
 * collection before import (--drop)", and it is supported only when the base check passes and the
 * page's capabilityFilter exists and accepts the argument.
 */
package t3.utils.export.restore;

import t3.utils.gui.OptionItem;

public class OptionCheckItem extends OptionItem {

	final RestoreOptionsPage owner;

	public OptionCheckItem(RestoreOptionsPage owner, String argumentName, String label, String toolTip, boolean visible) {
		super(argumentName, label + " (" + argumentName + ")", toolTip, visible);

		this.owner = owner;
	}


	@Override
	public boolean isSupported() {

		return super.isSupported() && owner.capabilityFilter != null && owner.capabilityFilter.supportsOption(argName);
	}

}
