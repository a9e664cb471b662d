package t3.common.lic;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import app.utils.Edition;

/**
 * The free Core licence for non-commercial use, started from the licence wizard. It grants the
 * Core edition only and does not expire.
 */
public final class CoreLicense extends LicenseResult {
	private static final LicenseStatus STATUS = new LicenseStatus(true, "Non-commercial license",
			"Core features for non-commercial use.");

	private final LocalDate since;

	CoreLicense(LocalDate since) {
		this.since = since;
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
		return "Non-commercial license since " + since;
	}

	@Override
	public List<Edition> getEditions() {
		return Collections.singletonList(Edition.CORE);
	}

	public boolean isNonCommercial() {
		return true;
	}

	/**
	 * The licence has no end, so no number of days is left to count down.
	 */
	public int getRemainingDays() {
		return Integer.MAX_VALUE;
	}
}
