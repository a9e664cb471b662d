package t3.utils.security;

import java.io.Serializable;
import java.util.Objects;

/**
 * A password or passphrase. Its text form hides the value, so it does not end up in logs.
 */
public final class Secret implements Serializable {
	private final String plainText;

	public Secret(String plainText) {
		this.plainText = plainText == null ? "" : plainText;
	}

	public String getPlainText() {
		return plainText;
	}

	public String asText() {
		return plainText;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Secret && ((Secret) o).plainText.equals(plainText);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(plainText);
	}

	@Override
	public String toString() {
		return plainText.isEmpty() ? "" : "******";
	}
}
