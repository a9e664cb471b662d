package t3.common.lic;

/**
 * Where a licence identity was entered.
 */
public enum LicenseIdentity {
	SETUP_WIZARD
}
