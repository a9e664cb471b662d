/*
 * Picks the certificate source for the running operating system (Mac, Windows, otherwise Linux),
 * each merged with the JVM's default trust.
 */
package t3.utils.certificate;

import app.utils.Platform;

public class CertificateSources {

	public static CertificateSource platformSource() {
		if (Platform.isMac()) {
			return MacCertificateSource.INSTANCE.withDefaultTrust();
		} else if (Platform.isWindows()) {
			return WindowsCertificateSource.INSTANCE.withDefaultTrust();
		} else {
			return LinuxCertificateSource.INSTANCE.withDefaultTrust();
		}
	}
	
}
