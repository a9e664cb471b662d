package t3.common.lic;

import app.utils.AppInfo;
import app.utils.Edition;
import t3.utils.settings.AppSettings;

/**
 * Decides whether an installed key is to be activated for the running version: only a key whose
 * licence is neither expired nor missing, and only once per version.
 */
public class LicenseActivator {
	private final String licenseKey;
	private final Edition product;
	private final boolean expiredOrNone;

	public LicenseActivator(String licenseKey, Edition product, boolean expiredOrNone) {
		this.licenseKey = licenseKey;
		this.product = product;
		this.expiredOrNone = expiredOrNone;
	}

	public boolean shouldActivate() {
		if (licenseKey == null || licenseKey.trim().isEmpty() || product == null || expiredOrNone) {
			return false;
		}
		return !AppSettings.getInstance().isActivatedFor(AppInfo.getVersion());
	}
}
