/*
 * Reads the certificates the JVM trusts by default, by collecting the accepted issuers of every
 * trust manager from a default-algorithm TrustManagerFactory.
 */
package t3.utils.certificate;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import app.utils.ErrorFormatter;

public class DefaultTrustSource extends CertificateSource {

	public static DefaultTrustSource DEFAULT = new DefaultTrustSource();

	@Override
	public List getCertificates() throws CertificateSourceException {
		List certificates = new ArrayList();
		X509TrustManager trustManager = null;

		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore makes the factory use the JVM's default trust
			// store.
			trustManagerFactory.init((KeyStore) null);

			// Each trust manager is cast to X509TrustManager; any failure, including a
			// ClassCastException, becomes a CertificateSourceException.
			Stream.of(trustManagerFactory.getTrustManagers()).forEach(tm -> certificates.addAll(Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers())));
		} catch (Exception e) {
			throw new CertificateSourceException(this, ErrorFormatter.describe(e), e);
		}

		Logger.debug("Found {0} certificates", certificates.size());
		return certificates;
	}

}
