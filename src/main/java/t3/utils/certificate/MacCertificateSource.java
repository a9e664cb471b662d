/*
 * Reads the macOS keychain certificates through the Apple provider's KeychainStore type, turning a
 * missing provider and load failures into CertificateSourceExceptions with distinct messages.
 */
package t3.utils.certificate;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.ErrorFormatter;

public class MacCertificateSource extends CertificateSource {

	public static final MacCertificateSource INSTANCE = new MacCertificateSource();

	@Override
	public List getCertificates() throws CertificateSourceException {
		List list = new ArrayList();

		try {
			KeyStore keyStore = KeyStore.getInstance("KeychainStore", "Apple");
			// load must run before aliases can be read; both arguments are null because no stream
			// or password is supplied.
			keyStore.load(null, null);
			list.addAll(loadCertificates(keyStore));
		} catch (NoSuchProviderException e) {
			throw new CertificateSourceException(this, "Apple KeyStore not found: " + e.getMessage(), e);
		} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
			throw new CertificateSourceException(this, "Apple KeyStore: " + ErrorFormatter.describe(e), e);
		}

		Logger.debug("Found {0} certificates", list.size());
		return list;
	}
	
	public static void main(String[] args) throws CertificateSourceException {
		List certificates = INSTANCE.getCertificates();
		System.out.println("Found " + certificates.size() + " certificates");
	}

}
