package t3.common.lic.dialog;

/**
 * What the licence management dialog asks of its importer: register a new key with the name and
 * email of its user, or remove the installed licence.
 */
public interface AppState {
	void registerLicense(String licenseKey, String firstName, String lastName, String email);

	void resetLicense();
}
