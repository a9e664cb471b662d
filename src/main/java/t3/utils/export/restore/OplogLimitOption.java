/*
 * Radio option for the oplog limit that stays supported only while the base support check passes
 * and the oplog replay option is currently selected.
 */
package t3.utils.export.restore;

class OplogLimitOption extends OptionRadioItem {

	final RestoreOptionsPage owner;

	OplogLimitOption(RestoreOptionsPage owner, String argumentName, String text, String toolTip, boolean visible) {
		super(owner, argumentName, text, toolTip, visible);

		this.owner = owner;
	}


	@Override
	public boolean isSupported() {

		return super.isSupported()
				&& owner.oplogReplayOption.getSelected();
	}
}
