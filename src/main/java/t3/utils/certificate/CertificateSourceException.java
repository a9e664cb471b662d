/*
 * Checked error raised by certificate sources, recording which source failed along with the
 * message and optional cause.
 */
package t3.utils.certificate;

public class CertificateSourceException extends Exception {

	final CertificateSource source;


	public CertificateSourceException(CertificateSource source, String msg) {
		super(msg);
		this.source = source;
	}


	public CertificateSourceException(CertificateSource source, String msg, Throwable e) {
		super(msg, e);
		this.source = source;
	}

}
