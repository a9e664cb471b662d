/*
 * Check option for oplog replay, supported only when the base check passes, the page reports
 * replay support, and users-restore is not selected.
 */
package t3.utils.export.restore;

class OplogReplayOption extends OptionCheckItem {

	final RestoreOptionsPage owner;

	OplogReplayOption(RestoreOptionsPage owner, String argumentName, String text, String toolTip, boolean visible) {
		super(owner, argumentName, text, toolTip, visible);

		this.owner = owner;
	}


	@Override
	public boolean isSupported() {

		return super.isSupported()
				&& owner.supportsOplogReplay()
				&& !owner.restoreUsersOption.getSelected();
	}
}
