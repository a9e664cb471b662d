package t3.common.lic;

import t3.utils.settings.AppSettings;

/**
 * Licence limits read from the settings: non-commercial use is allowed unless the settings say
 * otherwise, and the application never runs without a licence (no free use).
 */
public class DefaultLicenseLimits implements LicenseLimits {
	private final AppSettings settings;
	private final LicenseManager licenseManager;

	public DefaultLicenseLimits(AppSettings settings, LicenseManager licenseManager) {
		this.settings = settings;
		this.licenseManager = licenseManager;
	}

	@Override
	public boolean isFreeUseAllowed() {
		return false;
	}

	@Override
	public boolean isNonCommercialAllowed() {
		return settings.isNonCommercialAllowed();
	}

	@Override
	public LicenseRecord getLicenseRecord() {
		return new LicenseRecord(licenseManager.getActiveLicense(), settings.getLicense());
	}
}
