/*
 * Defines the base type of certificate sources: subclasses supply getCertificates, and
 * withDefaultTrust wraps any source together with the JVM's default trust certificates.
 */
package t3.utils.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class CertificateSource {

	public abstract List getCertificates() throws CertificateSourceException;
	
	/**
	 * Walks every alias; getCertificate returns null for aliases that hold no certificate, and
	 * those are skipped.
	 */
	protected List loadCertificates(KeyStore keystore) throws KeyStoreException {
		Enumeration aliases = keystore.aliases();
		List list = new ArrayList();
		
		while (aliases.hasMoreElements()) {
			Certificate certificate = keystore.getCertificate((String) aliases.nextElement());
			
			if (certificate != null) {
				list.add(certificate);
			}
		}
		
		return list;
	}
	
	public CompositeCertificateSource withDefaultTrust() {
		return new CompositeCertificateSource(DefaultTrustSource.DEFAULT, this);
	}
	
}
