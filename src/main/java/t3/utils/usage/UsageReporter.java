package t3.utils.usage;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the usage report sent at start: it sends nothing anywhere. It only keeps the
 * application version and licence type it is given and logs that a report would be due.
 */
public final class UsageReporter implements Runnable {
	public static final UsageReporter INSTANCE = new UsageReporter();

	private volatile String appVersion;
	private volatile String licenseType;

	private UsageReporter() {
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	@Override
	public void run() {
		Logger.debug("Usage report not sent (version {0}, license {1})", appVersion, licenseType);
	}
}
