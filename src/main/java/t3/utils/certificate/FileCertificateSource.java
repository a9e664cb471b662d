/*
 * Certificate source reading from files on disk; each path is a source whose FileInputStream is
 * opened only when the supplier is invoked during reading.
 */
package t3.utils.certificate;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class FileCertificateSource extends ListCertificateSource {

	public FileCertificateSource(String... bundles) {
		super(Arrays.asList(bundles));
	}

	protected StreamSupplier openFileStream(String path) throws FileNotFoundException {
		return () -> new FileInputStream(path);
	}
	
	public void addFile(String path) {
		addSource(path);
	}

	@Override
	protected StreamSupplier openSource(Object obj) throws Exception {
		return openFileStream((String) obj);
	}

}
