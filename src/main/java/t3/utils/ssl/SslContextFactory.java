/*
 * Builds the TLS context for a connection. Trust comes from a CA file, the platform certificate
 * source, or an accept-all manager, chosen by the connection's CA source. Client key managers come
 * from a PEM file when its path is not empty. Any failure is wrapped in the unchecked
 * SslException. keyManagers reads the PEM blocks, using decrypt and pkcs8Key to turn key blocks
 * into a PrivateKey.
 */
package t3.utils.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import t3.utils.certificate.CertificateSources;
import t3.utils.connman.Connection2;

/**
 * Builds the TLS context of a MongoDB connection: the certificates that the server's certificate
 * is checked against (a CA file, the operating system's store, or none) and the client's own
 * certificate and key from a PEM file.
 */
public final class SslContextFactory
{
	/**
	 * Group 1 is the block label and group 2 the base64 body; the \1 back-reference makes END
	 * repeat the BEGIN label, so "-----BEGIN CERTIFICATE-----…-----END CERTIFICATE-----" gives
	 * label "CERTIFICATE". A hyphen inside the body would stop the match.
	 */
	private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

	private SslContextFactory()
	{
	}

	public static SSLContext create(Connection2 connection)
	{
		try
		{
			TrustManager[] trust = trustManagers(connection);
			// An empty PEM path passes null, and init then uses the provider's default key
			// managers.
			KeyManager[] keys = connection.getPemKeyFile().isEmpty() ? null
					: keyManagers(connection.getPemKeyFile(),
							connection.hasPemKeyPassword() ? connection.getPemKeyPassword().getPlainText() : null);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys, trust, null);
			return context;
		}
		catch (Exception e)
		{
			// Checked and runtime failures alike come out as one SslException that keeps the
			// cause.
			throw new SslException("Could not set up TLS: " + e.getMessage(), e);
		}
	}

	private static TrustManager[] trustManagers(Connection2 connection) throws Exception
	{
		Collection<?> certificates;
		switch (connection.getCaCertificateSource())
		{
			case FROM_FILE:
				certificates = CertificateFactory.getInstance("X.509")
						.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(Paths.get(connection.getCaFile()))));
				break;
			case FROM_OS:
				certificates = CertificateSources.platformSource().getCertificates();
				break;
			default:
				// Only FROM_FILE and FROM_OS go on to build a KeyStore; any other source returns
				// here.
				return new TrustManager[] { new AcceptAnyTrustManager() };
		}
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty store; entries cannot be added before a store is
		// loaded.
		store.load(null, null);
		int i = 0;
		for (Object certificate : certificates)
			store.setCertificateEntry("ca" + i++, (Certificate) certificate);
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		return factory.getTrustManagers();
	}

	/** Reads the certificates and the private key of a PEM file into key managers. */
	static KeyManager[] keyManagers(String pemFile, String password) throws Exception
	{
		String text = new String(Files.readAllBytes(Paths.get(pemFile)), StandardCharsets.US_ASCII);
		List<Certificate> chain = new ArrayList<>();
		PrivateKey key = null;
		Matcher m = PEM_BLOCK.matcher(text);
		while (m.find())
		{
			// Header lines of the form "Name: value" are removed first, and the MIME decoder skips
			// the line breaks in the body.
			byte[] der = Base64.getMimeDecoder().decode(m.group(2).replaceAll("(?m)^[A-Za-z-]+:.*$", ""));
			switch (m.group(1))
			{
				case "CERTIFICATE":
					// One block may hold several certificates; they join the chain in file order,
					// and setKeyEntry treats the first one as the key's certificate.
					chain.addAll(CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der)));
					break;
				case "PRIVATE KEY":
					// Each key block replaces any earlier key, so the last key in the file is the
					// one used.
					key = pkcs8Key(new PKCS8EncodedKeySpec(der));
					break;
				case "ENCRYPTED PRIVATE KEY":
					key = pkcs8Key(decrypt(new EncryptedPrivateKeyInfo(der), password));
					break;
				case "RSA PRIVATE KEY":
					RSAPrivateKey rsa = RSAPrivateKey.getInstance(der);
					// A PKCS#1 RSA key is parsed with Bouncy Castle's ASN.1 class and rebuilt from
					// its eight CRT components.
					key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(rsa.getModulus(), rsa.getPublicExponent(),
							rsa.getPrivateExponent(), rsa.getPrime1(), rsa.getPrime2(), rsa.getExponent1(), rsa.getExponent2(),
							rsa.getCoefficient()));
					break;
				default:
					// Any other block label is skipped.
					break;
			}
		}
		if (key == null || chain.isEmpty())
			throw new IOException("The PEM file " + pemFile + " needs a certificate and an unencrypted PKCS#1 or a PKCS#8 private key");
		// The same empty password protects the entry and opens it in factory.init; the two must
		// match.
		char[] storePassword = new char[0];
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		store.setKeyEntry("client", key, storePassword, chain.toArray(new Certificate[0]));
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, storePassword);
		return factory.getKeyManagers();
	}

	private static PKCS8EncodedKeySpec decrypt(EncryptedPrivateKeyInfo info, String password) throws GeneralSecurityException
	{
		if (password == null)
			throw new GeneralSecurityException("The private key is encrypted and no password is set");
		// The algorithm named inside the encrypted key selects both the key factory and the
		// cipher, and getAlgParameters supplies what that algorithm's init needs.
		SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
		Cipher cipher = Cipher.getInstance(info.getAlgName());
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new PBEKeySpec(password.toCharArray())), info.getAlgParameters());
		return info.getKeySpec(cipher);
	}

	private static PrivateKey pkcs8Key(PKCS8EncodedKeySpec spec) throws GeneralSecurityException
	{
		GeneralSecurityException last = null;
		// A PKCS#8 spec still needs a KeyFactory for one algorithm, so RSA, EC and DSA are tried
		// in turn and the first that parses the key wins.
		for (String algorithm : new String[] { "RSA", "EC", "DSA" })
		{
			try
			{
				return KeyFactory.getInstance(algorithm).generatePrivate(spec);
			}
			catch (GeneralSecurityException e)
			{
				last = e;
			}
		}
		// If all three fail, the DSA failure is the one thrown.
		throw last;
	}

	/** Accepts every server certificate, for connections set to check none. */
	private static final class AcceptAnyTrustManager implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			// No issuers are listed, and both check methods return without throwing.
			return new X509Certificate[0];
		}
	}
}
