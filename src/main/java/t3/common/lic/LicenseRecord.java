package t3.common.lic;

/**
 * The licence set up in this profile and the version it was set up with, as kept in the settings.
 */
public final class LicenseRecord {
	private final LicenseResult license;
	private final ExportTabController version;

	public LicenseRecord(LicenseResult license, ExportTabController version) {
		this.license = license;
		this.version = version;
	}

	@Override
	public String toString() {
		return license + (version == null ? "" : " set up with " + version);
	}
}
