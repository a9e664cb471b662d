package t3.common.lic;

import java.util.List;

import app.utils.Edition;

/**
 * The licence the application runs under: none, the free Core licence for non-commercial use,
 * the trial (evaluation) or a registered licence from a key.
 */
public abstract class LicenseResult {
	public static final NoLicense NONE = new NoLicense();

	public abstract Object accept(LicenseVisitor visitor);

	public abstract LicenseStatus getStatus();

	/**
	 * The kind of licence, for logs and messages.
	 */
	public abstract String getName();

	/**
	 * The editions this licence grants.
	 */
	public abstract List<Edition> getEditions();

	/**
	 * The most valuable edition granted, Core when none is.
	 */
	public Edition getEdition() {
		return Edition.getMostValueableOf(getEditions()).orElse(Edition.CORE);
	}

	/**
	 * The product (edition) this licence is for.
	 */
	public Edition getProduct() {
		return getEdition();
	}

	public boolean isNone() {
		return false;
	}

	/**
	 * True when the licence itself is sound (a decoded key, a started trial); an expired licence
	 * can still be valid.
	 */
	public boolean isValid() {
		return true;
	}

	public boolean isRegistered() {
		return false;
	}

	public boolean isActivated() {
		return false;
	}

	public boolean isExpired() {
		return false;
	}

	public boolean isEvaluation() {
		return false;
	}

	public boolean isTrial() {
		return false;
	}

	public boolean isProofOfConcept() {
		return false;
	}

	public boolean isCoreEdition() {
		return getEdition() == Edition.CORE;
	}

	public boolean isProEdition() {
		return getEdition() == Edition.PRO;
	}

	public boolean isEnterpriseEdition() {
		return getEdition() == Edition.ENTERPRISE;
	}

	@Override
	public String toString() {
		return getName() + ": " + getStatus();
	}
}
