package t3.utils.certificate;

import java.io.InputStream;

/** opens a new input stream for a certificate source */
@FunctionalInterface
public interface StreamSupplier {

	InputStream openStream() throws Exception;
	
}
