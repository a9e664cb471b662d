/*
 * The empty licence: its status is inactive, it grants no editions, and it reports itself as none
 * and not valid.
 */
package t3.common.lic;

import java.util.Collections;
import java.util.List;

import app.utils.Edition;

/**
 * No licence: no key, no trial and no non-commercial licence. It grants nothing.
 */
public final class NoLicense extends LicenseResult {
	/**
	 * One shared status, since every NoLicense answers the same.
	 */
	private static final LicenseStatus STATUS = new LicenseStatus(false, "No license",
			"No license is installed. Please start a trial, register for non-commercial use or import a license key.");

	NoLicense() {
	}

	@Override
	public Object accept(LicenseVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public LicenseStatus getStatus() {
		return STATUS;
	}

	@Override
	public String getName() {
		return "No license";
	}

	@Override
	public List<Edition> getEditions() {
		return Collections.emptyList();
	}

	@Override
	public boolean isNone() {
		return true;
	}

	/**
	 * Overrides the base default of true, so an absent licence is never treated as sound.
	 */
	@Override
	public boolean isValid() {
		return false;
	}
}
