package t3.common.lic;

import java.time.LocalDate;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.utils.settings.AppSettings;

/**
 * Reads and changes the licence state kept in the settings: the installed key, the trial and the
 * non-commercial licence.
 *
 * No key is valid here: a key is a signed text, and no vendor public key is available to check its
 * signature, so verify refuses every key and no key can be installed or decoded. The trial lasts
 * TRIAL_DAYS days from its start (the licence dialogs name 7 days), can be started once and renewed
 * once; an expired trial no longer lets the application run.
 */
public class LicenseManager {
	public static final int TRIAL_DAYS = 7;

	private static AppSettings settings() {
		return AppSettings.getInstance();
	}

	/**
	 * The licence of the installed key; NONE when there is no key or it cannot be verified.
	 */
	public LicenseResult getPrimaryLicense() {
		String key = settings().getLicenseKey();
		if (key == null || key.trim().isEmpty()) {
			return LicenseResult.NONE;
		}
		LicenseResult license = findLicense(key);
		return license == null ? LicenseResult.NONE : license;
	}

	/**
	 * The trial, active or expired; NONE when it was never started.
	 */
	public LicenseResult getTrialLicense() {
		LocalDate start = settings().getTrialStart();
		if (start == null) {
			return LicenseResult.NONE;
		}
		LocalDate end = settings().getTrialEnd();
		return new EvaluationLicense(start, end != null ? end : start.plusDays(TRIAL_DAYS));
	}

	/**
	 * The non-commercial Core licence; NONE when it was never started.
	 */
	public LicenseResult getNonCommercialLicense() {
		LocalDate since = settings().getNonCommercialSince();
		return since == null ? LicenseResult.NONE : new CoreLicense(since);
	}

	/**
	 * The licence the application runs under: an active registered licence, else the running
	 * trial, else the non-commercial licence, else whatever inactive licence is left (an expired
	 * key or trial) or NONE.
	 */
	public LicenseResult getActiveLicense() {
		LicenseResult primary = getPrimaryLicense();
		if (primary.getStatus().isActive()) {
			return primary;
		}
		LicenseResult trial = getTrialLicense();
		if (trial.getStatus().isActive()) {
			return trial;
		}
		LicenseResult nonCommercial = getNonCommercialLicense();
		if (!nonCommercial.isNone()) {
			return nonCommercial;
		}
		return primary.isNone() ? trial : primary;
	}

	public LicenseResult getLicense() {
		return getActiveLicense();
	}

	/**
	 * The licence below the trial: the installed key's, else the non-commercial one, else NONE.
	 */
	public LicenseResult getBaseLicense() {
		LicenseResult primary = getPrimaryLicense();
		return primary.isNone() ? getNonCommercialLicense() : primary;
	}

	/**
	 * The licence of a key, or null when the key cannot be decoded, which is every key here.
	 */
	public LicenseResult findLicense(String key) {
		try {
			return verify(LicenseKeyUtils.normalize(key));
		} catch (SecurityException e) {
			Logger.debug("License key refused: {0}", e.getMessage());
			return null;
		}
	}

	/**
	 * Checks the signature of a key and decodes it. There is no vendor public key to check a
	 * signature against, so every key is refused.
	 */
	public LicenseResult verify(String key) {
		throw new SecurityException("The license key cannot be verified: no key is valid for this installation.");
	}

	/**
	 * True for a key of a known format that this version cannot decode; no key format is known.
	 */
	public boolean isKnownKey(String key) {
		return false;
	}

	public boolean isNewerVersionKey(String key) {
		return false;
	}

	public void storeLicense(String key) {
		settings().setLicenseKey(key);
		settings().setLicense(AppInfo.getVersion());
		settings().save();
	}

	public void removeLicense() {
		settings().setLicenseKey(null);
		settings().save();
	}

	/**
	 * Verifies the key and stores it when its licence is active; a refused key is logged and
	 * nothing changes.
	 */
	public void installLicense(String key) {
		String normalized = LicenseKeyUtils.normalize(key);
		try {
			LicenseResult license = verify(normalized);
			if (license.getStatus().isActive()) {
				removeLicense();
				storeLicense(normalized);
			}
		} catch (SecurityException e) {
			Logger.warn("License key not installed: {0}", e.getMessage());
		}
	}

	/**
	 * The trial may run only while no registered licence is active.
	 */
	public boolean isEvaluationAllowed() {
		return !getPrimaryLicense().getStatus().isActive();
	}

	public boolean isEvaluationUsed() {
		return settings().getTrialStart() != null;
	}

	/**
	 * Starts the trial today, once.
	 */
	public void startTrial() {
		if (!isEvaluationAllowed() || isEvaluationUsed()) {
			return;
		}
		settings().setTrialStart(LocalDate.now());
		settings().setLicense(AppInfo.getVersion());
		settings().save();
	}

	/**
	 * Renews the trial for another TRIAL_DAYS days from today; a trial is renewed once.
	 */
	public void saveTrialRenewal() {
		if (!isEvaluationUsed() || settings().isTrialRenewed()) {
			return;
		}
		settings().setTrialEnd(LocalDate.now().plusDays(TRIAL_DAYS));
		settings().setTrialRenewed(true);
		settings().save();
	}

	/**
	 * Starts the non-commercial Core licence today, when non-commercial use is allowed.
	 */
	public void startNonCommercial() {
		if (!settings().isNonCommercialAllowed() || settings().getNonCommercialSince() != null) {
			return;
		}
		settings().setNonCommercialSince(LocalDate.now());
		settings().setLicense(AppInfo.getVersion());
		settings().save();
	}

	public void setNonCommercialAllowed(boolean allowed) {
		settings().setNonCommercialAllowed(allowed);
		settings().save();
	}

	public void save() {
		settings().save();
	}

	/**
	 * True when an administrator manages the licence; this installation has no such setting.
	 */
	public boolean isManaged() {
		return false;
	}

	public static String getLicenseSummary() {
		LicenseManager manager = new LicenseManager();
		return "Licenses: primary=" + manager.getPrimaryLicense()
				+ ", trial=" + manager.getTrialLicense()
				+ ", non-commercial=" + manager.getNonCommercialLicense()
				+ ", active=" + manager.getActiveLicense();
	}
}
