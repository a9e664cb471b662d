/*
 * Reads certificates from the single CA bundle file at CA_BUNDLE_PATH; main prints how many
 * certificates the shared INSTANCE finds.
 */
package t3.utils.certificate;

import java.util.List;

public class LinuxCertificateSource extends FileCertificateSource {

	public static final LinuxCertificateSource INSTANCE = new LinuxCertificateSource();
	public static final String CA_BUNDLE_PATH = "/etc/ssl/certs/ca-certificates.crt";

	public LinuxCertificateSource() {
		super(CA_BUNDLE_PATH);
	}

	public static void main(String[] args) throws CertificateSourceException {
		List certificates = INSTANCE.getCertificates();
		System.out.println("Found " + certificates.size() + " certificates");
	}
}
