/*
 * Takes a snapshot of the license state from a LicenseManager and license limits, computed once in
 * the constructor and exposed as public final fields. Only findLicense and isKnownKey consult the
 * manager live, so the boolean fields do not follow later changes to it.
 */
package t3.dataman.license;

import app.utils.AppInfo;
import t3.common.lic.DefaultLicenseLimits;
import t3.common.lic.FullLicense;
import t3.common.lic.LicenseLimits;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseRecord;
import t3.common.lic.LicenseResult;
import t3.utils.settings.AppSettings;

public class LicenseContext {
	/**
	 * Kept only for the two lookup methods; every other value is copied out in the constructor.
	 */
	private final LicenseManager licenseManager;
	public final LicenseResult primaryLicense;
	public final LicenseResult trialLicense;
	public final LicenseResult activeLicense;

	public final boolean registered;
	public final boolean updatesExpire;
	public final boolean evaluationAllowed;
	public final boolean evaluationUsed;
	public final boolean expired;
	public final boolean freeUseAllowed;
	public final boolean nonCommercialAllowed;
	public final LicenseRecord licenseRecord;

	public final AppInfo appInfo;

	public LicenseContext(AppInfo appInfo, LicenseManager licenseManager) {
		this.licenseManager = licenseManager;
		LicenseLimits licenseLimits = new DefaultLicenseLimits(AppSettings.getInstance(), licenseManager);

		primaryLicense = licenseManager.getPrimaryLicense();
		trialLicense = licenseManager.getTrialLicense();
		activeLicense = licenseManager.getActiveLicense();
		evaluationAllowed = licenseManager.isEvaluationAllowed();
		evaluationUsed = licenseManager.isEvaluationUsed();
		// True only for a registered license whose status is no longer active; an unregistered
		// license is never counted as expired.
		expired = activeLicense.isRegistered() && !activeLicense.getStatus().isActive();
		registered = activeLicense.isRegistered() && activeLicense.isValid();
		// The cast to FullLicense runs only after isRegistered() returns true, because &&
		// short-circuits.
		updatesExpire = activeLicense.isRegistered() && ((FullLicense) activeLicense).isTimeLimited();
		freeUseAllowed = licenseLimits.isFreeUseAllowed();
		nonCommercialAllowed = licenseLimits.isNonCommercialAllowed();
		licenseRecord = licenseLimits.getLicenseRecord();

		this.appInfo = appInfo;
	}

	/**
	 * Both lookups go to the manager on each call, unlike the snapshot fields above.
	 */
	public LicenseResult findLicense(String key) {
		return licenseManager.findLicense(key);
	}

	public boolean isKnownKey(String key) {
		return licenseManager.isKnownKey(key);
	}
}
