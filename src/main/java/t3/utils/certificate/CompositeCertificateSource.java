/*
 * Merges several certificate sources into one list, tolerating failures of some sources as long as
 * at least one certificate is found.
 */
package t3.utils.certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.ErrorFormatter;

public class CompositeCertificateSource extends CertificateSource {

	private final List providers;
	
	public CompositeCertificateSource(CertificateSource...sources) {
		this.providers = Arrays.asList(sources);
	}
	
	@Override
	public List getCertificates() throws CertificateSourceException {
		List certificates = new ArrayList();
		List<CertificateSourceException> errors = new ArrayList<>();
		
		// Every source is tried; failures are logged and collected instead of stopping the loop,
		// and non-certificate exceptions are wrapped with this composite as their source.
		for (CertificateSource source : (List<CertificateSource>) providers) {
			try {
				certificates.addAll(source.getCertificates());
			} catch (CertificateSourceException e) {
				Logger.warn(e);
				errors.add(e);
			} catch (Exception e) {
				Logger.warn(e);
				errors.add(new CertificateSourceException(this, ErrorFormatter.describe(e), e));
			}
		}
		
		// Errors surface only when nothing was found: a single error is rethrown as is, while
		// several are joined into one message separated by blank lines.
		if (certificates.isEmpty() && !errors.isEmpty()) {
			if (errors.size() == 1) {
				throw (CertificateSourceException)errors.get(0);
			} else {
				throw new CertificateSourceException(this, "no certificates found, multiple errors:\n" +
					String.join("\n\n", (List<String>)errors.stream().map(Throwable::getMessage).collect(Collectors.toList())));
			}
		} else {
			// distinct removes certificates returned by more than one source, comparing with
			// Certificate.equals and keeping first-seen order.
			return (List)certificates.stream().distinct().collect(Collectors.toList());
		}
	}

}
