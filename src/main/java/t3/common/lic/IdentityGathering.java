package t3.common.lic;

import org.pmw.tinylog.Logger;

import app.utils.Feature;
import t3.utils.settings.AppSettings;

/**
 * Stand-in for the identity reporting of the licence wizards: it sends nothing anywhere. It keeps
 * the entered name and email in the settings, where the trial dialogs read them back, and records
 * non-commercial use locally.
 */
public final class IdentityGathering {
	private IdentityGathering() {
	}

	public static void gatherIdentity(CustomerInfo info, LicenseIdentity source) {
		keep(info, "license setup from " + source);
	}

	public static void gatherTrialIdentity(Feature feature, CustomerInfo info) {
		keep(info, "trial" + (feature == null ? "" : " for " + feature));
	}

	/**
	 * Keeps the identity and records the non-commercial use, which starts the non-commercial
	 * licence when it is allowed and was not started before.
	 */
	public static void recordNonCommercialUse(CustomerInfo info, LicenseIdentity source) {
		keep(info, "non-commercial use from " + source);
		new LicenseManager().startNonCommercial();
	}

	public static void recordTrialRenewal(Feature feature, CustomerInfo info) {
		keep(info, "trial renewal" + (feature == null ? "" : " for " + feature));
	}

	private static void keep(CustomerInfo info, String purpose) {
		if (info == null) {
			return;
		}
		AppSettings settings = AppSettings.getInstance();
		settings.setSavedFirstName(info.firstName);
		settings.setSavedLastName(info.lastName);
		settings.setSavedEmail(info.email);
		settings.save();
		Logger.debug("Identity kept locally for {0}; nothing is sent.", purpose);
	}
}
