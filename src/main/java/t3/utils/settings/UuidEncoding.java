package t3.utils.settings;

/**
 * Byte orders of legacy UUID (binary subtype 0x03) values, as written by the drivers.
 */
public enum UuidEncoding {
	CSHARP_LEGACY("Legacy .NET / C# Encoding"),
	JAVA_LEGACY("Legacy Java Encoding"),
	PYTHON_LEGACY("Legacy Python Encoding"),
	STANDARD("No Encoding / Raw Data");

	private final String text;

	UuidEncoding(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
