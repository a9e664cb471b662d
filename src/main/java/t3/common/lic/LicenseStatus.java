package t3.common.lic;

/**
 * Whether a licence lets the application run, with the title and description shown for it.
 */
public final class LicenseStatus {
	private final boolean active;
	private final String title;
	private final String description;

	public LicenseStatus(boolean active, String title, String description) {
		this.active = active;
		this.title = title;
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return title + (active ? " (active)" : " (inactive)");
	}
}
