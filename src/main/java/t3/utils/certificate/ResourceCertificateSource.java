/*
 * Reads certificates from classpath resources: names are resolved to URLs with Guava's
 * Resources.getResource at construction, and each URL's stream is opened only when certificates
 * are read.
 */
package t3.utils.certificate;

import com.google.common.io.Resources;

import java.net.URL;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceCertificateSource extends ListCertificateSource {

	public ResourceCertificateSource(String... resources) {
		super(Stream.of(resources).map(Resources::getResource).collect(Collectors.toList()));
	}

	protected StreamSupplier openResource(URL location) throws Exception {
		return Resources.asByteSource(location)::openStream;
	}

	@Override
	protected StreamSupplier openSource(Object source) throws Exception {
		return openResource((URL) source);
	}

}
