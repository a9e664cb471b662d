package t3.utils.analytics;

/**
 * Stand-in usage analytics, sends nothing: the events logged through this name go to Analytics.
 */
public final class UsageTracker {
	public static final Analytics INSTANCE = Analytics.INSTANCE;

	private UsageTracker() {
	}
}
