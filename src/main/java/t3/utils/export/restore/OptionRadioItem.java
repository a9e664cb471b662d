/*
 * Radio option tied to a RestoreOptionsPage; its label gets the argument name appended in
 * parentheses, and it is supported only when the base check passes and the page's capabilityFilter
 * exists and accepts the argument.
 */
package t3.utils.export.restore;

public class OptionRadioItem extends t3.utils.gui.OptionRadioBase {

	final RestoreOptionsPage owner;

	public OptionRadioItem(RestoreOptionsPage owner, String argumentName, String label, String toolTip, boolean visible) {
		super(argumentName, label + " (" + argumentName + ")", toolTip, visible);

		this.owner = owner;
	}


	@Override
	public boolean isSupported() {

		return super.isSupported() && owner.capabilityFilter != null && owner.capabilityFilter.supportsOption(argName);
	}

}
