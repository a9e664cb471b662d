package t3.utils.usage;

import t3.utils.analytics.Analytics;

/**
 * Stand-in usage tracking, sends nothing: the events logged through this name go to Analytics.
 */
public final class UsageTracker {
	public static final Analytics INSTANCE = Analytics.INSTANCE;

	private UsageTracker() {
	}
}
