/*
 * Base for sources backed by a list of locations such as files or resources: each location is
 * opened through a subclass-supplied StreamSupplier, parsed as a run of certificates, and the
 * results from all locations are concatenated.
 */
package t3.utils.certificate;

import java.io.BufferedInputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.pmw.tinylog.Logger;

import app.utils.ErrorFormatter;

public abstract class ListCertificateSource extends CertificateSource {

	protected final List sources = new ArrayList();
	
	public ListCertificateSource(List sources) {
		this.sources.addAll(sources);
	}
	
	protected List readCertificates(StreamSupplier streamSupplier) throws Exception {
		List certificates = new ArrayList();

		try (BufferedInputStream openStream = new BufferedInputStream(streamSupplier.openStream())) {
			CertificateFactory certificateFactory = new CertificateFactory();

			// Reads certificates back to back while the buffered stream reports bytes left, so one
			// bundle can yield many; null results from the factory are skipped.
			while (openStream.available() > 0) {
				Certificate certificate = certificateFactory.engineGenerateCertificate(openStream);

				if (certificate != null) {
					certificates.add(certificate);
				}
			}
		}

		return certificates;
	}

	protected String describeSource(Object source) {
		return source.toString();
	}

	@Override
	public List getCertificates() throws CertificateSourceException {
		List certificates = new ArrayList();
		CertificateSourceException error = null;
		
		try {
			// A failing location does not stop the loop; only the first error is kept, with the
			// location's description appended, e.g. "message (/path/file.crt)".
			for (Object source : sources) {
				try {
					certificates.addAll(readCertificates(openSource(source)));
				} catch (Exception e) {
					if (error == null) {
						error = new CertificateSourceException(this, String.format("%s (%s)", ErrorFormatter.describe(e), describeSource(source)), e);
					}
				}
			}
			if (error != null) {
				throw error;
			}
		} catch (CertificateSourceException e) {
			// The first error is thrown only if no location produced any certificate; otherwise it
			// is logged and the partial list is returned.
			if (certificates.isEmpty()) {
				throw e;
			} else {
				Logger.warn(e, "Error reading certificates. Will be choked because {0} certificate(s) have already been found", certificates.size());
			}
		}
		
		Logger.debug("Found {0} certificates", certificates.size());
		return certificates;
	}
	
	protected abstract StreamSupplier openSource(Object source) throws Exception;
	
	protected void addSource(Object source) {
		sources.add(source);
	}
	
}
