/*
 * Reads certificates from the Windows ROOT and MY keystores of the SunMSCAPI provider and returns
 * them combined. A failure loading either store fails the whole call, so MY certificates are never
 * returned without ROOT.
 */
package t3.utils.certificate;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.ErrorFormatter;

public class WindowsCertificateSource extends CertificateSource {

	public static final WindowsCertificateSource INSTANCE = new WindowsCertificateSource();

	@Override
	public List getCertificates() throws CertificateSourceException {
		List certificates = new ArrayList();
		// ROOT holds trusted root authorities and MY the user's personal certificates; duplicates
		// between the two are not removed here.
		certificates.addAll(loadWindowsStore("Windows-ROOT"));
		certificates.addAll(loadWindowsStore("Windows-MY"));
		Logger.debug("Found {0} certificates", certificates.size());
		return certificates;
	}

	protected List loadWindowsStore(String keystoreName) throws CertificateSourceException {
		try {
			KeyStore keyStore = KeyStore.getInstance(keystoreName);
			// Null stream and password: these stores are read from the operating system, not from
			// a file.
			keyStore.load(null, null);
			return loadCertificates(keyStore);
		} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
			throw new CertificateSourceException(this, "Windows KeyStore: " + ErrorFormatter.describe(e), e);
		}
	}
	
	public static void main(String[] args) throws CertificateSourceException {
		List certificates = INSTANCE.getCertificates();
		System.out.println("Found " + certificates.size() + " certificates");
	}

}
