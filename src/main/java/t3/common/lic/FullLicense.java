/*
 * Holds the fields decoded from a registered licence key and answers the questions of
 * LicenseResult from them. Only a subscription can expire: getStatus asks isExpired, which
 * compares today with validUntil, and every other licence stays active past that date. isActivated
 * keeps no state of its own and reads the settings for the running version. Some getters are
 * second names for the same field: the user count, the end date and the subscription flag.
 */
package t3.common.lic;

import java.time.LocalDate;
import java.util.List;

import app.utils.AppInfo;
import app.utils.Edition;
import t3.utils.settings.AppSettings;

/**
 * A registered licence as decoded from a verified key: customer, editions, users and dates.
 * LicenseManager builds one only from a key whose signature it could check, which it cannot here,
 * so no key yields one.
 */
public final class FullLicense extends LicenseResult {
	private final String licenseKey;
	private final String customerName;
	private final String companyName;
	private final List<Edition> editions;
	private final int numberOfUsers;
	private final boolean volumeLicense;
	private final LocalDate validFrom;
	private final LocalDate validUntil;
	private final boolean subscription;
	private final boolean projectLicense;
	private final boolean proofOfConcept;

	/**
	 * Package-private, so only code in t3.common.lic can build one. The editions list is stored as
	 * passed and handed out by getEditions, so the caller and this licence share the same list
	 * object.
	 */
	FullLicense(String licenseKey, String customerName, String companyName, List<Edition> editions, int numberOfUsers,
			boolean volumeLicense, LocalDate validFrom, LocalDate validUntil, boolean subscription, boolean projectLicense,
			boolean proofOfConcept) {
		this.licenseKey = licenseKey;
		this.customerName = customerName;
		this.companyName = companyName;
		this.editions = editions;
		this.numberOfUsers = numberOfUsers;
		this.volumeLicense = volumeLicense;
		this.validFrom = validFrom;
		this.validUntil = validUntil;
		this.subscription = subscription;
		this.projectLicense = projectLicense;
		this.proofOfConcept = proofOfConcept;
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		// Passing this selects the visit(FullLicense) overload, which by default hands on to
		// visitFullLicense.
		return visitor.visit(this);
	}

	/**
	 * A subscription stops at its end date; other licences keep running and only lose updates.
	 */
	@Override
	public LicenseStatus getStatus() {
		// Expiry is checked first, so an expired subscription is reported as inactive whatever
		// else it holds.
		if (isExpired()) {
			return new LicenseStatus(false, "Your license has expired",
					"Your license expired on " + validUntil + ". Please renew it to continue.");
		}
		// Non-subscription licences end up here even after validUntil, so they still let the
		// application run.
		return new LicenseStatus(true, "Registered license", "Licensed to " + customerName + ".");
	}

	@Override
	public String getName() {
		return "Registered license of " + customerName;
	}

	@Override
	public List<Edition> getEditions() {
		return editions;
	}

	@Override
	public boolean isRegistered() {
		return true;
	}

	@Override
	public boolean isActivated() {
		// Activation is looked up per version in the settings, so the same licence reads as not
		// activated after the running version changes until it is activated again.
		return AppSettings.getInstance().isActivatedFor(AppInfo.getVersion());
	}

	@Override
	public boolean isExpired() {
		// isAfter is strict, so the end day itself still counts: with validUntil on the 10th, the
		// licence is active on the 10th and expired from the 11th.
		return subscription && LocalDate.now().isAfter(validUntil);
	}

	@Override
	public boolean isProofOfConcept() {
		return proofOfConcept;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public int getNumberOfUsers() {
		return numberOfUsers;
	}

	public int getUserCount() {
		return numberOfUsers;
	}

	public boolean isVolumeLicense() {
		return volumeLicense;
	}

	public LocalDate getValidFrom() {
		return validFrom;
	}

	public LocalDate getValidUntil() {
		return validUntil;
	}

	public LocalDate getExpirationDate() {
		return validUntil;
	}

	public LocalDate getExpiryDate() {
		return validUntil;
	}

	public boolean isSubscription() {
		return subscription;
	}

	/**
	 * Follows only the subscription flag, so a non-subscription licence with an end date is not
	 * treated as time-limited.
	 */
	public boolean isTimeLimited() {
		return subscription;
	}

	public boolean isProjectLicense() {
		return projectLicense;
	}
}
