package t3.common.lic;

/**
 * What the licence wizard may offer besides a key.
 */
public interface LicenseLimits {
	boolean isFreeUseAllowed();

	boolean isNonCommercialAllowed();

	LicenseRecord getLicenseRecord();
}
