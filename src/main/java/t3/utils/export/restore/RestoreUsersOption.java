/*
 * Check option for restoring users and roles, supported only when the base check passes, the page
 * reports support, and oplog replay is not selected.
 */
package t3.utils.export.restore;

class RestoreUsersOption extends OptionCheckItem {

	final RestoreOptionsPage owner;

	RestoreUsersOption(RestoreOptionsPage owner, String argumentName, String text, String toolTip, boolean visible) {
		super(owner, argumentName, text, toolTip, visible);

		this.owner = owner;
	}


	@Override
	public boolean isSupported() {

		return super.isSupported()
				&& owner.supportsRestoreUsers()
				&& !owner.oplogReplayOption.getSelected();
	}
}
