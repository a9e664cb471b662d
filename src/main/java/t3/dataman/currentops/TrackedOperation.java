package t3.dataman.currentops;

import java.util.Objects;

import t3.utils.document.Document2;

/**
 * An operation of the current operations list, known by its opid across refreshes; once it is
 * gone from the server's list it is marked expired, and the time of that is kept.
 */
class TrackedOperation {
	/** The operation as the list shows it. */
	final Object document;
	private final Object opid;
	private long expiredAt = -1;

	TrackedOperation(Object document) {
		this.document = document;
		this.opid = document instanceof Document2 ? ((Document2) document).getFieldValue("opid") : document;
	}

	void markExpired() {
		expiredAt = System.currentTimeMillis();
	}

	/** Whether the operation expired at least that many seconds ago. */
	boolean hasExpiredFor(int seconds) {
		return expiredAt >= 0 && System.currentTimeMillis() - expiredAt >= seconds * 1000L;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TrackedOperation && Objects.equals(opid, ((TrackedOperation) other).opid);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(opid);
	}
}
